/*
 * Shows one product's detail screen and starts the creation flow for it. On each resume, unless
 * data is already loaded, fetchProductData loads the saved country and currency. It then runs an
 * ApiBatch that fetches the product list and the product's variants, and a second batch for build
 * options when there is exactly one variant; onDataFetched then sets dataFetched and binds the
 * name, images, country, prices and description. The create buttons go through onClickCreateIt,
 * which reaches startProductFlow only once dataFetched is true. A new intent or a country or
 * currency change clears dataFetched so the next resume reloads, and onPause cancels whichever
 * batch pendingTask holds.
 */
package print.io;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import print.io.beans.Product;
import print.io.beans.ProductImage;
import print.io.beans.ProductInfo;
import print.io.beans.producttemplate.ProductBuildOption;
import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.ProductBuildInfoResponse;
import print.io.beans.response.ProductVariantsResponse;
import print.io.beans.response.ProductsResponse;
import print.io.piopublic.ProductType;
import print.io.piopublic.Screen;
import print.io.view.CustomScrollView;

public class ActivityProductDetailsV2 extends ActivitySideMenu {

    public static final Logger logger = new Logger(ActivityProductDetailsV2.class);
    /**
     * Set by the products response callback to the entry whose id matches the intent's PRODUCT_ID,
     * or null when the list has no such entry.
     */
    public Product product;
    public List<ProductVariant> productVariants;
    /**
     * Filled only by the second batch, which runs only when the product has exactly one variant;
     * with several variants it keeps its earlier value, possibly null.
     */
    public List<ProductBuildOption> buildOptions;
    /**
     * Holds whichever batch is currently running, the first one or the nested build-info one, so
     * onPause and a new fetch can cancel it.
     */
    public ApiBatch pendingTask;
    public ProductsFetcher productsFetcher;

    public LinearLayout createHolder;
    public LinearLayout stickyHolder;
    public Button createButton;
    public Button stickyCreateButton;
    public ViewPager viewPager;
    public TextView priceText;
    public TextView retailPriceText;
    /**
     * Gates both refetching in onResume and the create flow; it becomes true only in onDataFetched
     * and is cleared by onNewIntent and onCountryOrCurrencyChanged.
     */
    public boolean dataFetched;
    public ImageView vendorLogo;
    public CustomScrollView scrollView;
    public ProductPreviewPagerAdapter imageAdapter;
    /**
     * URLs of product images tagged "AppDetails", rebuilt on every bind and shared with the pager
     * adapter and the image picker click handler.
     */
    public List<String> appDetailsImageUrls;
    public LinearLayout countryDropDown;
    public TextView countryText;
    public RelativeLayout overlayLayout;

    public void onClickBack(View v) {
        onBackPressed();
    }

    /**
     * Clicks before the data has loaded are ignored unless the product is marked coming soon, in
     * which case an email-capture dialog is shown instead of the flow.
     */
    public void onClickCreateIt(View v) {
        if (product != null) {
            AnalyticsDispatcher.trackProductAction(this, CartUtils.getProductType(getPioConfig(), product.getId()), "Create product",
                    null);
            if (product.isComingSoon()) {
                final ComingSoonDialog dialog = new ComingSoonDialog();
                dialog.setListener(new ComingSoonDialog.OnEmailSubmitListener() {
                    @Override
                    public void submit(String email) {
                        // An invalid email only shows a toast and leaves the dialog open so the
                        // user can correct it; a valid one is logged against the product id and
                        // closes the dialog.
                        if (ViewUtils.isValidEmail(email)) {
                            PrintApi.logEvent(getPioConfig(), product.getId(), email);
                            dialog.dismiss();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.not_valid_mail, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                dialog.show(getSupportFragmentManager(), ActivityProductDetailsV2.class.getName());
            } else if (dataFetched) {
                startProductFlow();
            }
        }
    }

    @Override
    public void onClickShoppingCart(View v) {
        // SINGLE_TOP with CLEAR_TOP reuses an existing cart activity and removes any screens above
        // it, and the REFERRAL extra tells the cart which screen opened it.
        Intent intent = new Intent(this, ActivityShoppingCart.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("REFERRAL", ActivityProductDetailsV2.class.getName());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Chooses the next screen: books, and products with exactly one variant and one build option,
     * go straight to the editor intent with the first variant's SKU; other supported types open
     * the options screen for a result; anything else shows a toast.
     */
    private void startProductFlow() {
        int productId = product.getId();
        final ProductType productType = CartUtils.getProductType(getPioConfig(), productId);

        // && binds tighter than ||, so buildOptions is read only when there is a single variant,
        // which is the only case where the nested batch fetched it; a book with several variants
        // still uses the first variant's SKU.
        if (CartUtils.isBookProduct(productType) || productVariants.size() == 1 && buildOptions.size() == 1) {
            // The intent sits in a holder because the dialog listeners below add to it and launch
            // it later from inside anonymous classes.
            final ResultHolder<Intent> holder = new ResultHolder<>();
            holder.value = new Intent();
            holder.value.putExtra("PRODUCT_ID", productId);
            holder.value.putExtra("PRODUCT_VARIANT_SKU", productVariants.get(0).getSku());

            if (productType == ProductType.MINIBOOKS || productType == ProductType.TINYBOOKS || productType == ProductType.METAL_MAGNETS) {
                // When photo sources are enabled, an info dialog about the photo count comes first
                // and the editor opens only if it is not cancelled; magnets get a message with a
                // null title.
                if (!getPioConfig().isPhotosourcesDisabled()) {
                    String title = null;
                    String message = null;
                    if (productType == ProductType.MINIBOOKS || productType == ProductType.TINYBOOKS) {
                        title = getString(R.string.number_photo_info, product.getName(), productVariants.get(0).getMaxImages());
                        message = getString(R.string.number_photo_info_pt2);
                    } else if (productType == ProductType.METAL_MAGNETS) {
                        message = getString(R.string.number_photo_magnets);
                    }
                    DialogUtils.showErrorDialog(this, message, title, new ColorPickerCallbacks.Listener() {
                        @Override
                        public void onResult(boolean cancelled) {
                            if (!cancelled) {
                                ActivityNavigator.startActivity(ActivityProductDetailsV2.this, holder.value);
                            }
                        }
                    });
                } else {
                    ActivityNavigator.startActivity(this, holder.value);
                }
            } else if (CartUtils.isCoaster(productType)) {
                int coastersType = getPioConfig().getCoastersType();
                // A configured coaster type of 1 or 4 is passed on directly; any other value makes
                // the user pick a type in a dialog, whose choice is stored in the same extra.
                if (coastersType == 1 || coastersType == 4) {
                    holder.value.putExtra("PRODUCT_COASTERS_TYPE", coastersType);
                    ActivityNavigator.startActivity(this, holder.value);
                } else {
                    DialogUtils.showCoasterTypeDialog(this, productType, new CoasterTypeDialog.OnTypeSelectedListener() {
                        @Override
                        public void onTypeSelected(int coasterTypeId) {
                            holder.value.putExtra("PRODUCT_COASTERS_TYPE", coasterTypeId);
                            ActivityNavigator.startActivity(ActivityProductDetailsV2.this, holder.value);
                        }
                    });
                }
            } else {
                ActivityNavigator.startActivity(this, holder.value);
            }
        } else if (ViewUtils.contains(getPioConfig().getAvailableProducts(), productType)) {
            Intent intent = new Intent(this, ActivityProductOptions.class);
            intent.putExtra("PRODUCT_ID", productId);
            // Started for a result so that onActivityResult can close this screen when the options
            // flow reports RESULT_OK.
            ActivityNavigator.startForResult(this, intent);
        } else {
            Toast.makeText(this, R.string.product_not_supported, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public String getScreenName() {
        return "Product Details V2";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product_details_v2);

        int screenWidth = ViewUtils.getScreenWidth(this);
        // The image area height is a fixed fraction of the screen width; for example, a width of
        // 1080 gives (int) 617.14 = 617 pixels, and the overlay gets the same size so it covers
        // the pager exactly.
        int heightForImage = (int) (0.5714286f * screenWidth);

        viewPager = (ViewPager) findViewById(R.id.viewpager_product_images);
        viewPager.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, heightForImage));
        overlayLayout = (RelativeLayout) findViewById(R.id.relativelayout_products_overlay);
        overlayLayout.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, heightForImage));
        stickyHolder = (LinearLayout) findViewById(R.id.linearlayout_button_create_it_sticky_holder);
        createHolder = (LinearLayout) findViewById(R.id.linearlayout_button_create_it_holder);
        // Both holders contain a button with the same id, so each is looked up inside its own
        // holder to get the inline and the sticky copy.
        createButton = ((Button) createHolder.findViewById(R.id.button_create_it));
        stickyCreateButton = ((Button) stickyHolder.findViewById(R.id.button_create_it));
        vendorLogo = ((ImageView) findViewById(R.id.imageview_vendor_logo));
        priceText = ((TextView) findViewById(R.id.textview_price));
        retailPriceText = (TextView) findViewById(R.id.textview_retail_price);
        scrollView = ((CustomScrollView) findViewById(R.id.scroll_view_info));
        countryDropDown = (LinearLayout) findViewById(R.id.layout_country_drop_down);
        countryText = (TextView) findViewById(R.id.textview_country_drop_down);

        productsFetcher = new ProductsFetcher(this);

        scrollView.setScrollViewChangedListener(new CustomScrollView.OnScrollViewChangedListener() {
            // One Rect is reused for every scroll event instead of being allocated each time.
            private Rect rect = new Rect();

            @Override
            public void onScrolled(int x, int y, int oldX, int oldY) {
                // getLocalVisibleRect returns false once the image and price holder is fully
                // scrolled out of view, and that is when the sticky create button is shown.
                scrollView.getHitRect(rect);
                View holderView = findViewById(R.id.linearlayout_image_price_holder);
                ViewUtils.setVisible(!holderView.getLocalVisibleRect(rect), stickyHolder);
            }
        });

        if (ViewUtils.contains(getPioConfig().getScreensWithCountrySelection(), Screen.PRODUCT_DETAILS)) {
            updateCountry();
            countryDropDown.setVisibility(View.VISIBLE);
        } else {
            countryDropDown.setVisibility(View.GONE);
        }
        // The drop-down stays visible but only reacts to clicks when the config allows changing
        // country; updateCountry shows the arrow icon under the same condition.
        countryDropDown.setClickable(getPioConfig().isChangeableCountry());

        // Hides both the price row and its separator when the config hides price titles;
        // bindPrices then skips setting prices under the same flag.
        ViewUtils.setVisible(!getPioConfig().isPriceTitleHidden(), findViewById(R.id.linearlayout_price_holder), findViewById(R.id.separator_1));

        Integer productsLogo = getPioConfig().getVendorLogoOnScreen(Screen.PRODUCT_DETAILS);
        if (productsLogo != null) {
            vendorLogo.setImageResource(productsLogo);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from a screen launched through ActivityNavigator closes this
        // screen, and it passes RESULT_OK back to whichever screen opened this one.
        if (requestCode == ActivityNavigator.REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one so that the next fetch reads its PRODUCT_ID, and
        // clearing dataFetched makes onResume reload for it.
        setIntent(intent);
        dataFetched = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        ViewUtils.cancelTask(pendingTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Does nothing if the data is already loaded, so returning to this screen from a child
        // screen does not fetch again.
        fetchProductData();
        trackScreen();
    }

    @Override
    public void onCountryOrCurrencyChanged() {
        super.onCountryOrCurrencyChanged();
        // Prices depend on country and currency, so the flag is cleared to force a fresh fetch on
        // the next resume.
        dataFetched = false;
    }

    private void fetchProductData() {
        if (dataFetched) {
            return;
        }

        // The whole load sequence is handed to ViewUtils.runInBackground as one Runnable;
        // productId is kept as a field so the response callbacks below can read it.
        ViewUtils.runInBackground(new Runnable() {

            private int productId;

            @Override
            public void run() {
                showProgress();
                // Cancels any batch still running from an earlier fetch before a new one replaces
                // pendingTask.
                ViewUtils.cancelTask(pendingTask);

                // Step one: load saved Currency and Country
                if (!loadCountryAndCurrency()) {
                    hideProgress();
                    if (isActive()) {
                        DialogUtils.showApiErrorDialog(ActivityProductDetailsV2.this);
                    }
                    return;
                }

                // Step two: load Product ID
                productId = getIntent().getIntExtra("PRODUCT_ID", -1);
                // -1 is the default returned when the intent has no PRODUCT_ID extra, and the
                // screen closes without it.
                if (productId == -1) {
                    logger.warn("Product ID must be defined for this activity.");
                    finish();
                    return;
                }

                // Step three: call API and fetch everything required:
                pendingTask = new ApiBatch(ActivityProductDetailsV2.this) {

                    @Override
                    public void onFinish() {
                        // Runs after both registered requests have completed; a missing product or
                        // an empty variant list ends the load with an error dialog and leaves
                        // dataFetched false.
                        if (product == null || ViewUtils.isEmpty(productVariants)) {
                            DialogUtils.showApiErrorDialog(ActivityProductDetailsV2.this);
                            logger.warn("Something was not fetched by batch API call.");
                        } else if (productVariants.size() == 1) {

                            showProgress();
                            // Replacing pendingTask here means onPause now cancels the build-info
                            // batch rather than the finished first one.
                            pendingTask = new ApiBatch(ActivityProductDetailsV2.this) {

                                @Override
                                public void onFinish() {
                                    // Data counts as fetched only when at least one build option
                                    // came back; otherwise an error dialog is shown and the create
                                    // flow stays blocked.
                                    if (buildOptions == null || ViewUtils.isEmpty(buildOptions)) {
                                        DialogUtils.showApiErrorDialog(ActivityProductDetailsV2.this);

                                        logger.warn("Templates were not fetched by batch API call.");
                                    } else {
                                        triggerDataFetched(ActivityProductDetailsV2.this);
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    // Cancelling either batch, which onPause does, closes the
                                    // activity.
                                    finish();
                                }
                            };

                            // The callback only stores the options. The nested task's onFinish
                            // checks them.
                            PrintApi.getProductBuildInfoInBatch(productVariants.get(0).getSku(), pendingTask, ActivityProductDetailsV2.this, new ResponseCallback<ProductBuildInfoResponse>() {
                                @Override
                                public void onResponse(ProductBuildInfoResponse response) {
                                    buildOptions = response.getOptions();
                                }
                            });
                            pendingTask.start();

                            hideProgress();
                        } else {
                            triggerDataFetched(ActivityProductDetailsV2.this);
                        }
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                };

                // The two requests below join the same batch, whose onFinish checks both results
                // after start is called.
                PrintApi.getAllProductsInBatch(pendingTask, ActivityProductDetailsV2.this, new ResponseCallback<ProductsResponse>() {
                    @Override
                    public void onResponse(ProductsResponse response) {
                        // Product is null when the response has no product with this id. The
                        // task's onFinish then shows an error.
                        product = Product.findById(response.getProducts(), productId);
                        if (product != null) {
                            String productName = getString(
                                    R.string.button_label_create_it_with_product, product.getName());
                            // Both the inline and the sticky create buttons get the same
                            // product-specific label.
                            if (StringUtils.isNotEmpty(productName)) {
                                createButton.setText(productName);
                                stickyCreateButton.setText(productName);
                            }

                        }
                    }
                });
                PrintApi.getProductVariantsInBatch(productId, pendingTask, ActivityProductDetailsV2.this, new ResponseCallback<ProductVariantsResponse>() {
                    @Override
                    public void onResponse(ProductVariantsResponse response) {
                        productVariants = response.getProductVariants();
                    }
                });
                pendingTask.start();
                hideProgress();
            }
        });
    }

    /**
     * Calls the instance's onDataFetched through an explicit activity reference; both batch
     * callbacks use it.
     */
    private static void triggerDataFetched(ActivityProductDetailsV2 activity) {
        activity.onDataFetched();
    }

    /**
     * The only place dataFetched becomes true; binding assumes product is non-null, which the
     * batch callbacks check before calling.
     */
    private void onDataFetched() {
        logger.info("Data fetched successfully.");
        dataFetched = true;
        bindProductViews();
    }

    public void bindProductViews() {
        TextView productName = (TextView) findViewById(R.id.textview_product_name);
        productName.setText(product.getName());

        // The vendor logo is shown only for product types listed in the config's special-offer
        // banner products.
        ViewUtils.setVisible(ViewUtils.contains(getPioConfig()
                .getProductsWithSpecialOfferBanner(), CartUtils.getProductType(getPioConfig(), product.getId())), vendorLogo);

        bindProductImages();
        updateCountry();
        bindPrices();
        populateDescription();

        // Starts a ProductsReloader in the background after every successful bind.
        ViewUtils.runInBackground(new ProductsReloader(this));
    }

    private void populateDescription() {
        LinearLayout list = (LinearLayout) findViewById(R.id.layout_description_text);
        // Views are cleared first because binding runs again after each refetch and would
        // otherwise stack duplicates.
        list.removeAllViews();

        // Only the first content string of each "Text" entry is used, and every one but the last
        // gets a trailing newline; with three Text entries, indices 0 and 1 end in "\n" and index
        // 2 does not.
        int descriptionCounter = ProductInfo.countWhereContentType(product.getInfo(), "Text");
        int descriptionIndex = 0;
        for (ProductInfo info : product.getInfo()) {
            if ("Text".equalsIgnoreCase(info.getContentType())) {
                View view = layoutInflater.inflate(R.layout.item_product_details_introduction, list, false);

                String text = descriptionCounter - 1 == descriptionIndex
                        ? info.getContent()[0]
                        : info.getContent()[0] + "\n";

                TextView txtView = (TextView) view.findViewById(R.id.textview_introduction);
                txtView.setText(text);
                list.addView(view);
                descriptionIndex++;
            }
        }

        list = (LinearLayout) findViewById(R.id.item_details).findViewById(R.id.layout_list_items);
        list.removeAllViews();

        // Each string of a "List" entry becomes its own row; the key label is set only when the
        // entry has a key, so rows without one keep the layout's default text.
        for (ProductInfo info : product.getInfo()) {
            if ("List".equalsIgnoreCase(info.getContentType())) {
                for (String content : info.getContent()) {
                    View view = layoutInflater.inflate(R.layout.item_product_details_text, list, false);
                    if (info.getKey() != null) {
                        TextView key = (TextView) view.findViewById(R.id.textview_details_key);
                        key.setText(info.getKey());
                    }
                    TextView text = (TextView) view.findViewById(R.id.textview_details_content);
                    text.setText(content);

                    list.addView(view);
                }
            }
        }
    }

    private void bindPrices() {
        if (!getPioConfig().isPriceTitleHidden()) {
            priceText.setText(product.getPriceInfo().getFormattedPrice());
            if (getPioConfig().getRetailDiscountPercent() != null) {
                // The struck-through retail price is worked back from the discount; for example, a
                // price of 15 with a 25 percent discount gives 1500 / 75 = 20.
                double originalPrice = product.getPriceInfo().getPrice() * 100;
                double coefficient = 100 - getPioConfig().getRetailDiscountPercent();
                String formattedPrice = FormatUtils.fillTemplate(product.getPriceInfo().getCurrencyFormat(), originalPrice / coefficient);
                retailPriceText.setText(formattedPrice);
                retailPriceText.setPaintFlags(retailPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                ViewUtils.setVisible(true, retailPriceText);
            } else if (product.getRetailPrice() != null) {
                retailPriceText.setText(product.getRetailPrice().getFormattedPrice());
                retailPriceText.setPaintFlags(retailPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                ViewUtils.setVisible(true, retailPriceText);
            } else {
                ViewUtils.setVisible(false, retailPriceText);
            }
        }
    }

    private void updateCountry() {
        if (getSelectedCountry() != null) {
            // Does nothing when no country is selected; otherwise the label reads the shipping
            // prefix plus the country name in upper case for the default locale.
            countryText.setText(getResources().getString(R.string.shipping_to_drop_down) + " " + getSelectedCountry().getName().toUpperCase(Locale.getDefault()));
            boolean isChangeableCountry = getPioConfig().isChangeableCountry();
            // A drawable id of 0 removes the right-hand arrow, so the arrow appears only when the
            // country can be changed.
            int dropdownArrow = isChangeableCountry ? R.drawable.icon_spinner_arrow_down : 0;
            countryText.setCompoundDrawablesWithIntrinsicBounds(0, 0, dropdownArrow, 0);
        }
    }

    private void bindProductImages() {
        String screenProductImageUrl = getPioConfig().getScreenProductImageUrl();
        final ProductType productType = CartUtils.getProductType(getPioConfig(), product.getId());

        appDetailsImageUrls = new ArrayList<>(5);
        // An image tagged "AppDetails" more than once is added once per matching tag.
        for (ProductImage image : product.getProductImage()) {
            for (String type : image.getTypes()) {
                if ("AppDetails".equalsIgnoreCase(type)) {
                    appDetailsImageUrls.add(image.getUrl());
                }
            }
        }

        // If overlay hasn't been shown yet, show it
        if (!ViewUtils.getPreferences(this).getBoolean("PRODUCTS_HINT_OVERLAY_SHOWN", false) &&
            (appDetailsImageUrls.size() > 1 || (appDetailsImageUrls.size() == 1 && StringUtils.isNotEmpty(screenProductImageUrl)))) {
            overlayLayout.setVisibility(View.VISIBLE);
            overlayLayout.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ViewUtils.getPreferences(ActivityProductDetailsV2.this)
                            .edit().putBoolean("PRODUCTS_HINT_OVERLAY_SHOWN", true).commit();
                    View overlayView = findViewById(R.id.relativelayout_products_overlay);
                    overlayView.setVisibility(View.GONE);
                    overlayView.setOnTouchListener(null);
                    return false;
                }
            });
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {

            // Kept as a field so the thumbnail failure callback can refresh the dialog that this
            // click opened.
            private ImagePickerDialog dialog;

            @Override
            public void onClick(View v) {
                String screenProductImageUrl = getPioConfig().getScreenProductImageUrl();
                // The picker list puts the generated preview first, when a screen product image
                // URL is configured, followed by the app detail images.
                List<String> urls = new ArrayList<>(appDetailsImageUrls.size() + 1);
                if (StringUtils.isNotEmpty(screenProductImageUrl)) {
                    String cachePath = ImageUrlBuilder.getThumbnailDir(ActivityProductDetailsV2.this, screenProductImageUrl);
                    int width = ViewUtils.getScreenWidth(ActivityProductDetailsV2.this);
                    // The preview thumbnail is square, with both sides equal to the screen width.
                    int height = width;
                    String previewPath = ImageUrlBuilder.buildThumbnailPath(cachePath, width, height, productType);
                    // A missing thumbnail is created in the background, but its path is still
                    // added right away so the picker shows it once it exists.
                    if (!ImageUrlBuilder.thumbnailExists(previewPath)) {
                        ViewUtils.runInBackground(new ThumbnailCreator(ActivityProductDetailsV2.this, new ThumbnailCreator.Callback() {

                            private DecodedImage decodedImage;

                            @Override
                            public DecodedImage getImage() {
                                return decodedImage;
                            }

                            @Override
                            public void setImage(DecodedImage image) {
                                decodedImage = image;
                            }

                            @Override
                            public void onThumbnailCreated(ProductType type) {
                                // The decoded image is recycled after either outcome, so it is not
                                // held once the thumbnail is written or has failed.
                                ViewUtils.recycle(decodedImage);
                                decodedImage = null;
                            }

                            @Override
                            public void onThumbnailFailed(ProductType type) {
                                ViewUtils.recycle(decodedImage);
                                decodedImage = null;

                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Runs on the UI thread because the dialog is a UI
                                        // component and the callback may arrive from the
                                        // background task.
                                        dialog.refresh();
                                    }
                                });
                            }
                        }, productsFetcher, productType, width, cachePath, height, screenProductImageUrl));
                    }
                    urls.add(previewPath);
                }
                urls.addAll(appDetailsImageUrls);
                dialog = new ImagePickerDialog(urls, viewPager.getCurrentItem());
                dialog.setListener(new ImagePickerDialog.OnImageSelectedListener() {

                    @Override
                    public void onImageSelected(int position) {
                        // A picked position moves the pager to the same index.
                        viewPager.setCurrentItem(position);
                    }
                });
                dialog.show(getSupportFragmentManager(), ActivityProductDetailsV2.this.getClass().getName());

                AnalyticsDispatcher.trackProductAction(ActivityProductDetailsV2.this, CartUtils.getProductType(getPioConfig(),
                        product.getId()), "Click on Product Details Images", null);
            }
        };

        PagerAdapter imageAdapter;
        // A configured screen product image URL selects the preview adapter, which also receives
        // the fetcher and product type; otherwise a plain image pager shows only the app detail
        // images.
        if (StringUtils.isNotEmpty(screenProductImageUrl)) {
            imageAdapter = new ProductPreviewPagerAdapter(this, appDetailsImageUrls, onClickListener, productType, productsFetcher, screenProductImageUrl);
        } else {
            imageAdapter = new ImagePagerAdapter(this, appDetailsImageUrls, onClickListener);
        }
        viewPager.setAdapter(imageAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the reverse of the slide-in animation used when opening the cart.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (imageAdapter != null) {
            imageAdapter.release();
        }
    }
}
