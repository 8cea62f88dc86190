/*
 * Lets the user pick a background color for a product and returns it to the calling screen as a
 * "#"-prefixed hex string under PRODUCT_COLOR. onCreate binds the swatch views and presets a
 * canceled result. Each onResume runs fetchProduct, which loads country and currency in the
 * background, checks the intent extras, then runs a batch request whose callback stores the
 * product and whose onFinish calls showColorOptions. That method restores any color passed in,
 * highlights its swatch and sets the step text by product type. A tap on a fixed swatch, or a
 * finished custom pick, stores the color field, highlights the swatch and returns through
 * returnSelectedColor.
 */
package print.io;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import print.io.beans.Product;
import print.io.beans.response.ProductsResponse;
import print.io.piopublic.ProductType;

public class ActivityOptionBackground extends ActivitySideMenu {

  private static final Logger logger = new Logger(ActivityOptionBackground.class);

  /**
   * The batch in flight, if any; it goes to ViewUtils.cancelTask before a new one is built and
   * again in onPause.
   */
  private ApiBatch fetchTask;
  /**
   * Set only after a batch finishes with a product, and cleared by onNewIntent, so a failed fetch
   * is tried again at the next onResume.
   */
  private boolean dataFetched;
  /**
   * Written by the batch response callback and read by onFinish and showColorOptions; stays null
   * until a response contains the requested id.
   */
  private Product product;

  /**
   * Cached in onCreate; resetColorIcons and showColorSelection read it, so they must not run
   * before onCreate.
   */
  private Resources resources;

  private ImageView mWhiteIcon;
  private ImageView mGrayIcon;
  private ImageView mBlackIcon;
  private ImageView mPurpleIcon;
  private ImageView mGreenLightIcon;
  private ImageView mBlueLightIcon;
  private ImageView mYellowLightIcon;
  private ImageView mOrangeIcon;
  private ImageView mBlueIcon;
  private ImageView mRedLightIcon;
  private ImageView mYellowIcon;
  private ImageView mRedDarkIcon;
  private ImageView mGreenIcon;
  private ImageView mBlueDarkIcon;
  /**
   * Bound to image_view_plus_dummy, while custom colors are painted on the separate
   * image_view_plus view.
   */
  private ImageView mPlusIcon;
  private TextView stepText;

  /**
   * Null means no color chosen yet; returnSelectedColor returns nothing while it stays null.
   */
  private Integer color = null;

  // Fetches the product once; on success the screen is filled in.
  private void fetchProduct() {
    if (dataFetched) {
      return;
    }
    ViewUtils.runInBackground(new Runnable() {
      @Override
      public void run() {
        showProgress();
        ViewUtils.cancelTask(fetchTask);
        boolean countryAndCurrencyLoaded = loadCountryAndCurrency();
        // A failed load hides the progress indicator and stops; the error dialog is shown only
        // while isActive() holds, because the activity may have gone inactive during the
        // background work.
        if (!countryAndCurrencyLoaded) {
          hideProgress();
          if (isActive()) {
            DialogUtils.showApiErrorDialog(ActivityOptionBackground.this);
          }
          return;
        }
        // getIntExtra returns the default -1 when the extra is absent, so a missing id ends the
        // screen.
        final int productId = getIntent().getIntExtra("PRODUCT_ID", -1);
        if (productId == -1) {
          logger.error("Product ID must be defined for this activity.");
          finish();
          return;
        }
        final String variantSku = getIntent().getStringExtra("PRODUCT_VARIANT_SKU");
        // The SKU is only checked here: a null or empty value ends the screen before any request
        // is made.
        if (StringUtils.isEmpty(variantSku)) {
          logger.error("Product variant SKU must be defined.");
          finish();
          return;
        }
        // onFinish runs once the batch completes; a null product means no product with the id was
        // stored, and the screen then stays without showColorOptions and with dataFetched still
        // false.
        fetchTask = new ApiBatch(ActivityOptionBackground.this) {
          @Override
          public void onFinish() {
            if (product == null) {
              logger.error("Something was not fetched by batch API call.");
              return;
            }
            logger.info("Data fetched successfully.");
            dataFetched = true;
            showColorOptions();

          }

          @Override
          public void onCancel() {
            // A canceled batch closes the activity rather than leaving it with no product.
            finish();
          }
        };
        PrintApi.getAllProductsInBatch(fetchTask, ActivityOptionBackground.this, new ResponseCallback<ProductsResponse>() {
          @Override
          public void onResponse(ProductsResponse response) {
            // The callback only records the match; validation and showing the options are left to
            // onFinish.
            product = Product.findById(response.getProducts(), productId);
          }
        });
        // hideProgress runs right after start, while the batch completes later through onFinish.
        fetchTask.start();
        hideProgress();
      }
    });
  }

  // Shows every color icon in its unselected state.
  private void resetColorIcons() {
    mWhiteIcon.setImageDrawable(resources.getDrawable(R.drawable.icon_color_white_default));
    mGrayIcon.setImageDrawable(resources.getDrawable(R.drawable.icon_color_gray_default));
    mBlackIcon.setImageDrawable(resources.getDrawable(R.drawable.icon_color_black_default));
    mPurpleIcon.setImageDrawable(resources.getDrawable(R.drawable.icon_color_purple_default));
    mGreenLightIcon.setImageDrawable(resources.getDrawable(R.drawable.icon_color_green_light_default));
    mBlueLightIcon.setImageDrawable(resources.getDrawable(R.drawable.icon_color_blue_light_default));
    mYellowLightIcon.setImageDrawable(resources.getDrawable(R.drawable.icon_color_yellow_light_default));
    mOrangeIcon.setImageDrawable(resources.getDrawable(R.drawable.icon_color_orange_default));
    mBlueIcon.setImageDrawable(resources.getDrawable(R.drawable.icon_color_blue_default));
    mRedLightIcon.setImageDrawable(resources.getDrawable(R.drawable.icon_color_red_light_default));
    mYellowIcon.setImageDrawable(resources.getDrawable(R.drawable.icon_color_yellow_default));
    mRedDarkIcon.setImageDrawable(resources.getDrawable(R.drawable.icon_color_red_dark_default));
    mGreenIcon.setImageDrawable(resources.getDrawable(R.drawable.icon_color_green_default));
    mBlueDarkIcon.setImageDrawable(resources.getDrawable(R.drawable.icon_color_blue_dark_default));
    mPlusIcon.setImageDrawable(resources.getDrawable(R.drawable.icon_color_add_default));
  }

  private void showColorOptions() {
    // Load color
    String colorString = getIntent().getStringExtra("PRODUCT_COLOR");
    // With no extra, color keeps its current value (null on first show), and showColorSelection
    // then leaves every icon unselected.
    if (colorString != null) {
      // The caller's value is in the same "#" + hex form that returnSelectedColor sends back, for example
      // "#ff000000".
      color = Color.parseColor(colorString);
    }

    showColorSelection(color);

    // The type comes from the fetched product's id and picks the step text below.
    final ProductType productType = CartUtils.getProductType(getPioConfig(), product.getId());
    // The default text with step 3 is set first; each listed type overwrites it, and any other
    // type keeps it. For example, SHOWER_CURTAINS ends with the border string and step 2,
    // THROW_PILLOWS with the pillow-back string and step 4.
    stepText.setText(Html.fromHtml(getString(R.string.step_choose_case_background_color, 3)));
    if (productType == ProductType.WOVEN_BLANKETS) {
      stepText.setText(Html.fromHtml(getString(R.string.step_choose_background_border, 3)));
    }
    else if (productType == ProductType.FLEECE_BLANKETS) {
      stepText.setText(Html.fromHtml(getString(R.string.step_choose_background_border, 3)));
    }
    else if (productType == ProductType.SHOWER_CURTAINS) {
      stepText.setText(Html.fromHtml(getString(R.string.step_choose_background_border, 2)));
    }
    else if (productType == ProductType.THROW_PILLOWS) {
      stepText.setText(Html.fromHtml(getString(R.string.step_choose_pillow_back_pillow, 4)));
    }
    else if (productType == ProductType.TABLET_CASES) {
      stepText.setText(Html.fromHtml(getString(R.string.step_choose_case_background_color, 4)));
    }
    else if (productType == ProductType.PHONE_CASES) {
      stepText.setText(Html.fromHtml(getString(R.string.step_choose_case_background_color, 6)));
    }

    trackScreen();
  }

  private void showColorSelection(Integer colorCode) {
    // Resetting first leaves at most one icon highlighted after the switch.
    resetColorIcons();

    if (colorCode == null) {
      return;
    }

    ImageView imageView = null;
    int resourceId = 0;
    // The stored ARGB int is compared against the fixed swatch values; any value that matches no
    // case falls to default.
    switch (colorCode) {
      case -1:
        imageView = mWhiteIcon;
        resourceId = R.drawable.icon_color_white_selected;
        break;
      case -10920602:
        imageView = mGrayIcon;
        resourceId = R.drawable.icon_color_gray_selected;
        break;
      case -16777216:
        imageView = mBlackIcon;
        resourceId = R.drawable.icon_color_black_selected;
        break;
      case -10261850:
        imageView = mPurpleIcon;
        resourceId = R.drawable.icon_color_purple_selected;
        break;
      case -15024996:
        imageView = mGreenLightIcon;
        resourceId = R.drawable.icon_color_green_light_selected;
        break;
      case -14507811:
        imageView = mBlueLightIcon;
        resourceId = R.drawable.icon_color_blue_light_selected;
        break;
      case -75470:
        imageView = mYellowLightIcon;
        resourceId = R.drawable.icon_color_yellow_light_selected;
        break;
      case -224206:
        imageView = mOrangeIcon;
        resourceId = R.drawable.icon_color_orange_selected;
        break;
      case -15030339:
        imageView = mBlueIcon;
        resourceId = R.drawable.icon_color_blue_selected;
        break;
      case -2521980:
        imageView = mRedLightIcon;
        resourceId = R.drawable.icon_color_red_light_selected;
        break;
      case -2504849:
        imageView = mYellowIcon;
        resourceId = R.drawable.icon_color_yellow_selected;
        break;
      case -4374460:
        imageView = mRedDarkIcon;
        resourceId = R.drawable.icon_color_red_dark_selected;
        break;
      case -15024848:
        imageView = mGreenIcon;
        resourceId = R.drawable.icon_color_green_selected;
        break;
      case -16744003:
        imageView = mBlueDarkIcon;
        resourceId = R.drawable.icon_color_blue_dark_selected;
        break;
      // The default marks the plus icon as selected and paints image_view_plus with the color
      // itself, then returns early because imageView is still null at that point.
      default:
        mPlusIcon.setImageDrawable(resources.getDrawable(R.drawable.icon_color_add_selected));
        findViewById(R.id.image_view_plus).setBackgroundColor(colorCode);
        return;
    }
    imageView.setImageDrawable(resources.getDrawable(resourceId));
  }

  // Returns the chosen color to the caller and closes the screen.
  private void returnSelectedColor() {
    // Nothing is returned until a color is set, so the canceled result preset in onCreate stays in
    // place.
    if (color == null) {
      return;
    }
    Intent intent = new Intent();
    // Integer.toHexString writes negative ints as all eight hex digits, alpha first: 0xFF1ABD30
    // becomes "ff1abd30", sent as "#ff1abd30".
    intent.putExtra("PRODUCT_COLOR", "#" + Integer.toHexString(color));
    // RESULT_OK with the color replaces the canceled preset; the slide transition runs after
    // finish, the same as on back.
    setResult(Activity.RESULT_OK, intent);
    finish();
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_option_background);

    mWhiteIcon = (ImageView) findViewById(R.id.image_view_icon_case_white);
    mGrayIcon = (ImageView) findViewById(R.id.image_view_icon_case_gray);
    mBlackIcon = (ImageView) findViewById(R.id.image_view_icon_case_black);
    mPurpleIcon = (ImageView) findViewById(R.id.image_view_icon_case_purple);
    mGreenLightIcon = (ImageView) findViewById(R.id.image_view_icon_case_green_light);
    mBlueLightIcon = (ImageView) findViewById(R.id.image_view_icon_case_blue_light);
    mYellowLightIcon = (ImageView) findViewById(R.id.image_view_icon_case_yellow_light);
    mOrangeIcon = (ImageView) findViewById(R.id.image_view_icon_case_orange);
    mBlueIcon = (ImageView) findViewById(R.id.image_view_icon_case_blue);
    mRedLightIcon = (ImageView) findViewById(R.id.image_view_icon_case_red_light);
    mYellowIcon = (ImageView) findViewById(R.id.image_view_icon_case_yellow);
    mRedDarkIcon = (ImageView) findViewById(R.id.image_view_icon_case_red_dark);
    mGreenIcon = (ImageView) findViewById(R.id.image_view_icon_case_green);
    mBlueDarkIcon = (ImageView) findViewById(R.id.image_view_icon_case_blue_dark);

    mPlusIcon = (ImageView) findViewById(R.id.image_view_plus_dummy);

    stepText = (TextView) findViewById(R.id.textview_step_choose_color);

    resources = getResources();

    // Preset so that leaving by back, or any finish before a pick, reports a cancel to the caller.
    setResult(Activity.RESULT_CANCELED);
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent lets later getIntent calls read the new extras, and clearing dataFetched makes the
    // next onResume fetch again for them.
    setIntent(intent);
    dataFetched = false;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Stops the batch when the screen leaves the foreground; onResume starts a new one unless the
    // data was already fetched.
    ViewUtils.cancelTask(fetchTask);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on each resume; fetchProduct returns at once when dataFetched is already set.
    fetchProduct();
  }

  public void onClickBack(View view) {
    onBackPressed();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Uses the same slide animation as returnSelectedColor, so both ways out look alike.
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
  }

  /**
   * Every fixed swatch handler takes the same three steps: store its ARGB value, highlight its
   * icon and return at once, with no confirm step.
   */
  public void onClickWhite(View view) {
    color = 0xFFFFFFFF;
    showColorSelection(color);
    returnSelectedColor();
  }

  public void onClickGray(View view) {
    color = 0xFF595D66;
    showColorSelection(color);
    returnSelectedColor();
  }

  public void onClickBlack(View view) {
    color = 0xFF000000;
    showColorSelection(color);
    returnSelectedColor();
  }

  public void onClickPurple(View view) {
    color = 0xFF636AA6;
    showColorSelection(color);
    returnSelectedColor();
  }

  public void onClickGreenLight(View view) {
    color = 0xFF1ABC9C;
    showColorSelection(color);
    returnSelectedColor();
  }

  public void onClickBlueLight(View view) {
    color = 0xFF22A0DD;
    showColorSelection(color);
    returnSelectedColor();
  }

  public void onClickYellowLight(View view) {
    color = 0xFFFED932;
    showColorSelection(color);
    returnSelectedColor();
  }

  public void onClickOrange(View view) {
    color = 0xFFFC9432;
    showColorSelection(color);
    returnSelectedColor();
  }

  public void onClickBlue(View view) {
    color = 0xFF1AA7BD;
    showColorSelection(color);
    returnSelectedColor();
  }

  public void onClickRedLight(View view) {
    color = 0xFFD98484;
    showColorSelection(color);
    returnSelectedColor();
  }

  public void onClickYellow(View view) {
    color = 0xFFD9C76F;
    showColorSelection(color);
    returnSelectedColor();
  }

  public void onClickRedDark(View view) {
    color = 0xFFBD4044;
    showColorSelection(color);
    returnSelectedColor();
  }

  public void onClickGreen(View view) {
    color = 0xFF1ABD30;
    showColorSelection(color);
    returnSelectedColor();
  }

  public void onClickBlueDark(View view) {
    color = 0xFF0081BD;
    showColorSelection(color);
    returnSelectedColor();
  }

  public void onClickHelp(View v) {
    String title = getString(R.string.select_color_title);
    String message = null;
    // The intent's id, so help works before the product is fetched or when the fetch failed.
    final ProductType productType = CartUtils.getProductType(getPioConfig(), getIntent().getIntExtra("PRODUCT_ID", -1));
    // Types not listed leave message null when the dialog is shown.
    if (productType == ProductType.TABLET_CASES) {
      message = getString(R.string.help_product_tablet_cases_step_3_4);
    }
    else if (productType == ProductType.PHONE_CASES) {
      message = getString(R.string.help_product_phone_case_step_3_4);
    }
    else if (productType == ProductType.WOVEN_BLANKETS) {
      message = getString(R.string.help_product_woven_blanket_step_3_4);
    }
    else if (productType == ProductType.SHOWER_CURTAINS) {
      message = getString(R.string.help_product_shower_curtain_step_3_4);
    }
    else if (productType == ProductType.ACRYLIC_BLOCKS) {
      message = getString(R.string.help_product_acrilic_block_step_3_4);
    }
    else if (productType == ProductType.FLEECE_BLANKETS) {
      message = getString(R.string.help_product_fleece_blanket_step_1_2);
    }
    else if (productType == ProductType.THROW_PILLOWS) {
      message = getString(R.string.help_select_color_throw_pillow);
    }
    DialogUtils.showConfirmDialog(this, message, title);
  }

  public void onClickPlus(View view) {
    // The plus icon is highlighted at once, before any custom color is picked.
    resetColorIcons();
    ((ImageView) view).setImageDrawable(resources.getDrawable(R.drawable.icon_color_add_selected));

    String title = getString(R.string.drag_finger_to_select_color);
    String message = getString(R.string.custom_color_instructions);
    // The picker opens only when the dialog's onResult reports false; true closes without a
    // picker.
    DialogUtils.showErrorDialog(this, title, message, new ColorPickerCallbacks.Listener() {
      ColorPickerDialog colorPickerDialog;

      @Override
      public void onResult(boolean choice) {
        if (!choice) {
          ColorPickerDialog.PickerListener listener = new ColorPickerDialog.PickerListener() {
            @Override
            public void onColorPicked(int color) {
              // The outer field must be named in full because the parameter has the same name; the
              // value is kept even if onDone never runs.
              ActivityOptionBackground.this.color = color;
              findViewById(R.id.image_view_plus).setBackgroundColor(color);
              // The picker is dismissed after each pick, and the reference is cleared.
              colorPickerDialog.dismiss();
              colorPickerDialog = null;
            }

            @Override
            public void onDone() {
              // Returns through the same select-and-return path as the fixed swatches; if no color
              // is set, returnSelectedColor returns without finishing.
              showColorSelection(color);
              returnSelectedColor();
            }
          };
          colorPickerDialog = new ColorPickerDialog(listener, -1);
          colorPickerDialog.show(getSupportFragmentManager(), getClass().getName());
        }
      }
    });
  }

  @Override
  public String getScreenName() {
    return "Case Color Style";
  }

}
