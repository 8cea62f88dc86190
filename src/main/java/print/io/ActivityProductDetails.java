/*
 * Shows one product's details and routes the user into creating it. On each resume, unless data is
 * already marked fetched, one batch asks for all products and this product's variants. When there
 * is exactly one variant, a second batch fetches its build options before the views are bound.
 * Binding fills the name, an image pager with dot indicators, prices, info text and a delayed
 * pulse on the buttons. Two create-it bars share one click listener: the inline bar, and a sticky
 * copy shown once the pager scrolls out of sight. The shared dataFetched flag is cleared by a new
 * intent or a country change, so the next onResume fetches again.
 */
package print.io;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import print.io.view.TextViewNoOverlap;

/**
 * The onResume, fetchProductData and onDataFetched chain fills the product fields; the bind and
 * click methods read them.
 */
public class ActivityProductDetails
        extends ActivitySideMenu {

    public static final Logger logger = new Logger(new Class[]{ActivityProductDetails.class});

    /**
     * One shared span instance, set by bindPrices on both price texts to strike through the retail
     * price inside them.
     */
    public static final StrikethroughSpan strikethroughSpan = new StrikethroughSpan();

    public CustomScrollView scrollView;
    public ViewPager imagePager;
    public LinearLayout indicatorLayout;
    public View createItContainer;
    public ImageView vendorLogoView;
    public Button createItButton;
    /**
     * Price views of the inline bar; bindPrices writes the same text into the sticky counterparts
     * below, then copies their fitted text size.
     */
    public TextViewNoOverlap priceStartingAtView;
    public TextViewNoOverlap retailPriceView;

    /**
     * Sticky duplicate of the create-it bar, shown by the scroll listener only while the image
     * pager is fully scrolled out of view.
     */
    public View createItStickyContainer;
    public ImageView stickyVendorLogoView;
    public Button createItStickyButton;
    public TextView stickyPriceView;
    public TextView stickyRetailPriceView;

    /**
     * The batch currently running; it is replaced by the nested build-info batch in the
     * single-variant case, so onPause cancels whichever one is live.
     */
    public ApiBatch batchTask;
    /**
     * Filled by the response callbacks in fetchProductData and checked in the batches' onFinish
     * before the views are bound.
     */
    public Product product;
    public List<String> imageUrls;
    public List<ProductVariant> productVariants;
    /**
     * Fetched only when there is exactly one variant; otherwise it is never assigned here.
     */
    public List<ProductBuildOption> buildOptions;

    public Animation pulseAnimation;

    public LinearLayout countryDropDownLayout;
    public TextView countryDropDownText;

    /**
     * Null when the config sets no vendor logo for this screen; bindPrices treats null as "no
     * logo" when deciding isLogoSet.
     */
    public Integer vendorLogoResId;

    /**
     * True only after both batches (or the single batch, for many variants) succeed; while false,
     * onResume refetches and the create-it click does not open the editor.
     */
    public boolean dataFetched;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product_details);

        imagePager = (ViewPager) findViewById(R.id.viewpager_product_images);
        int screenWidth = ViewUtils.getScreenWidth(this);
        // Pager height is 5/7 of the screen width, e.g. a 1080 px wide screen gives 1080 / 7 * 5 =
        // 771.43, truncated to 771 px.
        imagePager.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, (int) (screenWidth / 7f * 5)));

        indicatorLayout = (LinearLayout) findViewById(R.id.layout_images_dot_indicators);
        scrollView = (CustomScrollView) findViewById(R.id.scroll_view_info);

        createItContainer = findViewById(R.id.container_create_it);
        priceStartingAtView = (TextViewNoOverlap) createItContainer.findViewById(R.id.textview_price_starting_at);
        retailPriceView = (TextViewNoOverlap) createItContainer.findViewById(R.id.textview_retail_price);
        vendorLogoView = (ImageView) createItContainer.findViewById(R.id.imageview_vendor_logo);
        createItButton = (Button) createItContainer.findViewById(R.id.button_create_it);

        createItStickyContainer = findViewById(R.id.container_create_it_sticky);
        stickyVendorLogoView = (ImageView) createItStickyContainer.findViewById(R.id.imageview_vendor_logo);
        createItStickyButton = (Button) createItStickyContainer.findViewById(R.id.button_create_it);
        stickyPriceView = (TextView) createItStickyContainer.findViewById(R.id.textview_price_starting_at);
        stickyRetailPriceView = (TextView) createItStickyContainer.findViewById(R.id.textview_retail_price);

        pulseAnimation = AnimationUtils.loadAnimation(this, R.anim.pulse_anim);

        countryDropDownLayout = (LinearLayout) findViewById(R.id.layout_country_drop_down);
        countryDropDownText = (TextView) findViewById(R.id.textview_country_drop_down);

        scrollView.setScrollViewChangedListener(new CustomScrollView.OnScrollViewChangedListener() {

            // Allocated once and reused on every scroll callback.
            public Rect hitRect = new Rect();

            @Override
            public void onScrolled(int l, int t, int oldl, int oldt) {
                scrollView.getHitRect(hitRect);
                // getLocalVisibleRect returns false when no part of the pager is visible, so the
                // sticky bar appears only after the pager has scrolled completely off screen.
                ViewUtils.setVisible(! imagePager.getLocalVisibleRect(hitRect),
                        new View[]{createItStickyContainer});
            }
        });

        // The drop-down and its separator are shown only when the config lists this screen among
        // those with country selection.
        if (ViewUtils.contains(getPioConfig().getScreensWithCountrySelection(), Screen.PRODUCT_DETAILS)) {
            updateCountryDropDown();
            countryDropDownLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.separator_1).setVisibility(View.VISIBLE);
        } else {
            countryDropDownLayout.setVisibility(View.GONE);
        }
        // Clickability follows the config's changeable-country flag, whether or not the drop-down
        // is visible.
        countryDropDownLayout.setClickable(getPioConfig().isChangeableCountry());

        vendorLogoResId = getPioConfig().getVendorLogoOnScreen(Screen.PRODUCT_DETAILS);
        // The logo image is set here, but bindPrices decides whether it is visible.
        if (vendorLogoResId != null) {
            vendorLogoView.setImageResource(vendorLogoResId);
            stickyVendorLogoView.setImageResource(vendorLogoResId);
        }

        // One listener serves both the inline and the sticky button, so they behave the same.
        View.OnClickListener createListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickCreateIt(v);
            }
        };
        createItButton.setOnClickListener(createListener);
        createItStickyButton.setOnClickListener(createListener);

        // When the label is blank without a product name, keep the buttons at a minimum width.
        if (StringUtils.isBlank(getString(R.string.button_label_create_it_with_product, ""))) {
            // Before the first layout pass getWidth returns 0, so in onCreate this comparison
            // holds and both buttons receive the 100 dp minimum; only the inline button's width is
            // measured.
            int width = createItButton.getWidth();
            int minWidth = ViewUtils.dpToPx(this, 100);
            if (width < minWidth) {
                createItButton.setWidth(minWidth);
                createItStickyButton.setWidth(minWidth);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the later getIntent call in fetchProductData read the new PRODUCT_ID,
        // and clearing the flag forces the following onResume to fetch again.
        setIntent(intent);

        dataFetched = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels the running batch; dataFetched stays false if it had not finished, so the next
        // onResume starts over.
        ViewUtils.cancelTask(batchTask);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A no-op when data is already fetched; screen tracking runs on every resume regardless.
        fetchProductData();
        trackScreen();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ViewUtils.releaseViews(new View[]{createItButton, createItStickyButton});
    }

    @Override
    public void onCountryOrCurrencyChanged() {
        super.onCountryOrCurrencyChanged();

        // Only marks the data stale; the refetch with the new country or currency happens on the
        // next onResume.
        dataFetched = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When a screen started through ActivityNavigator reports success, that result is passed
        // on to this screen's caller and this screen closes.
        if (requestCode == ActivityNavigator.REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Returns at once when data is current. Otherwise it cancels any earlier batch, loads country
     * and currency, reads PRODUCT_ID, queues the products and variants requests on a new batch and
     * starts it; onFinish then validates and either binds or chains the build-info batch.
     */
    private void fetchProductData() {
        if (dataFetched) {
            return;
        }

        ViewUtils.runInBackground(new Runnable() {

            @Override
            public void run() {
                showProgress();
                ViewUtils.cancelTask(batchTask);

                // Without a country and currency nothing is requested; the error dialog is shown
                // only if the activity is still active.
                if (! loadCountryAndCurrency()) {
                    hideProgress();
                    if (isActive()) {
                        DialogUtils.showApiErrorDialog(ActivityProductDetails.this);
                    }
                    return;
                }

                // -1 is the default for a missing extra, so the activity finishes when no product
                // id was passed.
                final int productId = getIntent().getIntExtra("PRODUCT_ID", -1);
                if (productId == -1) {
                    logger.error("Product ID must be defined for this activity.");
                    finish();
                    return;
                }

                // The batch is assigned before the requests below are queued on it, so both
                // PrintApi calls register with this same batch.
                batchTask = new ApiBatch(ActivityProductDetails.this) {

                    @Override
                    public void onCancel() {
                        // Cancelling either batch closes the whole screen.
                        ActivityProductDetails.this.finish();
                    }

                    @Override
                    public void onFinish() {
                        // The checked fields are the ones the response callbacks below assign; on
                        // failure dataFetched stays false, so a later onResume retries.
                        if (product == null || ViewUtils.isEmpty(productVariants)) {
                            DialogUtils.showApiErrorDialog(ActivityProductDetails.this);
                            logger.error("Something was not fetched by batch API call.");
                            return;
                        }

                        // With one variant, its build options decide in openProductEditor whether
                        // the options screen can be skipped, so they must be loaded before
                        // binding.
                        if (productVariants.size() == 1) {
                            showProgress();

                            final ApiBatch task = new ApiBatch(ActivityProductDetails.this) {

                                @Override
                                public void onCancel() {
                                    ActivityProductDetails.this.finish();
                                }

                                @Override
                                public void onFinish() {
                                    // An empty options list is treated like a failed request.
                                    if (buildOptions == null || ViewUtils.isEmpty(buildOptions)) {
                                        DialogUtils.showApiErrorDialog(ActivityProductDetails.this);
                                        logger.error("Templates were not fetched by batch API call.");
                                        return;
                                    }

                                    onDataFetched();
                                }
                            };

                            PrintApi.getProductBuildInfoInBatch(productVariants.get(0).getSku(), task,
                                    ActivityProductDetails.this, new ResponseCallback<ProductBuildInfoResponse>() {

                                @Override
                                public void onResponse(ProductBuildInfoResponse response) {
                                    buildOptions = response.getOptions();
                                }
                            });
                            // Pointing batchTask at the nested batch lets onPause cancel it.
                            batchTask = task;
                            task.start();

                            // Progress is hidden once the request is started, not when it
                            // completes.
                            hideProgress();
                        } else {
                           onDataFetched();
                        }
                    }
                };

                PrintApi
                        .getAllProductsInBatch(batchTask, ActivityProductDetails.this,
                                new ResponseCallback<ProductsResponse>() {

                            @Override
                            public void onResponse(ProductsResponse response) {
                                // The product is picked by id from the full product list; if the
                                // id is absent this stays null and onFinish shows the error
                                // dialog.
                                product = Product.findById(response.getProducts(), productId);

                                if (product != null) {
                                    String buttonText = getString(R.string.button_label_create_it_with_product,
                                            product.getName());
                                    // A blank label leaves the default button text, matching the
                                    // blank-label check in onCreate.
                                    if (StringUtils.isNotBlank(buttonText)) {
                                        createItButton.setText(buttonText);
                                        createItStickyButton.setText(buttonText);
                                    }
                                }
                            }
                        });

                PrintApi.getProductVariantsInBatch(productId, batchTask, ActivityProductDetails.this,
                        new ResponseCallback<ProductVariantsResponse>() {

                    @Override
                    public void onResponse(ProductVariantsResponse response) {
                        productVariants = response.getProductVariants();
                    }
                });

                // Starts the requests queued on the batch above.
                batchTask.start();

                hideProgress();
            }
        });
    }

    private void onDataFetched() {
        logger.info("Data fetched successfully.");

        // The flag is set before binding, so a create-it click after this point may open the
        // editor.
        dataFetched = true;
        bindViews();
    }

    /**
     * Waits 5000 ms off the UI thread, then pulses both buttons on the UI thread if the activity
     * is still active. Each bindViews call schedules another pulse.
     */
    private void scheduleAnimation() {
        // Create it button animation.
        ViewUtils.runInBackground(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    // An interruption only logs and continues, so the pulse then runs early.
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (ActivityProductDetails.this.isActive()) {
                            createItButton.startAnimation(pulseAnimation);
                            createItStickyButton.startAnimation(pulseAnimation);
                        }
                    }
                });
            }
        });
    }

    /**
     * Writes the prefix string, a space and the selected country's name upper-cased in the default
     * locale. The arrow icon appears only when the country can be changed; 0 removes it. Nothing
     * changes when no country is selected.
     */
    private void updateCountryDropDown() {
        if (getSelectedCountry() != null) {
            String text = getResources().getString(R.string.shipping_to_drop_down) + " "
                    + getSelectedCountry().getName().toUpperCase(Locale.getDefault());

            countryDropDownText.setText(text);

            int drawableId = getPioConfig().isChangeableCountry() ? R.drawable.icon_spinner_arrow_down : 0;
            countryDropDownText.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);
        }
    }

    /**
     * Requires product to be non-null. It is called only from onDataFetched after the null check.
     */
    public void bindViews() {
        ((TextView) findViewById(R.id.textview_product_name)).setText(product.getName());

        // Refreshed here because a rebind may follow a country change.
        updateCountryDropDown();

        bindImageGallery();

        bindPrices();

        populateProductInfo();
        scheduleAnimation();

        ViewUtils.runInBackground(new ProductsReloader(this));
    }

    /**
     * Collects the URLs of images whose type list contains "AppDetails" in any letter case; an
     * image listing that type twice is added twice.
     */
    private void bindImageGallery() {
        indicatorLayout.removeAllViews();
        imageUrls = new ArrayList<String>(5);

        for (ProductImage image : product.getProductImage()) {
            for (String imageType : image.getTypes()) {
                if ("AppDetails".equalsIgnoreCase(imageType)) {
                    imageUrls.add(image.getUrl());
                }
            }
        }

        // Dots are made only for two or more images, e.g. 3 images give 3 dots with the first
        // selected; with one image the page listener finds no children and does nothing.
        if (imageUrls.size() > 1) {
            for (int index = 0; index < imageUrls.size(); index ++) {
                final View indicatorView = layoutInflater.inflate(R.layout.item_indicator, indicatorLayout, false);
                ImageView imageViewIndicator = (ImageView) indicatorView.findViewById(R.id.imageview_indicator);
                imageViewIndicator.setBackgroundResource(index == 0 ?
                        R.drawable.icon_dot_indicator_selected :
                        R.drawable.icon_dot_indicator_default);
                indicatorLayout.addView(indicatorView);
            }
        }

        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker opens at the pager's current page, and picking an image moves the
                // pager to it.
                ImagePickerDialog dialog = new ImagePickerDialog(imageUrls, imagePager.getCurrentItem());
                dialog.setListener(new ImagePickerDialog.OnImageSelectedListener() {

                    @Override
                    public void onImageSelected(int position) {
                        imagePager.setCurrentItem(position);
                    }
                });
                dialog.show(getSupportFragmentManager(), ActivityProductDetails.this.getClass().getName());

                AnalyticsDispatcher.trackProductAction(ActivityProductDetails.this,
                        CartUtils.getProductType(getPioConfig(), product.getId()),
                        "Click on Product Details Images", null);
            }
        };

        ImagePagerAdapter adapter = new ImagePagerAdapter(this, imageUrls, clickListener);
        imagePager.setAdapter(adapter);

        imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Child index matches page index because the dots were added in image order.
                for (int index = 0; index < indicatorLayout.getChildCount(); index ++) {
                    final View indicatorView = indicatorLayout.getChildAt(index);
                    ImageView imageViewIndicator = (ImageView) indicatorView.findViewById(R.id.imageview_indicator);
                    imageViewIndicator.setBackgroundResource(index == position ?
                            R.drawable.icon_dot_indicator_selected :
                            R.drawable.icon_dot_indicator_default);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Ignore.
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Ignore.
            }
        });
    }

    private void bindPrices() {
        // When price titles are hidden, the price holders, logos and texts are left as laid out.
        if (getPioConfig().isPriceTitleHidden()) {
            return;
        }

        ViewUtils.setVisible(true, new View[]{createItContainer.findViewById(R.id.linearlayout_price_holder),
                createItStickyContainer.findViewById(R.id.linearlayout_price_holder)});

        // The logo shows only when one is configured and the product type is in the special-offer
        // list.
        boolean isLogoSet = vendorLogoResId != null
                && ViewUtils.contains(getPioConfig().getProductsWithSpecialOfferBanner(),
                CartUtils.getProductType(getPioConfig(), product.getId()));
        ViewUtils.setVisible(isLogoSet, new View[]{vendorLogoView, stickyVendorLogoView});

        String retailPrice = null;
        if (getPioConfig().getRetailDiscountPercent() != null) {
            // The retail price is derived as price * 100 / (100 - discount percent). For example,
            // a price of 15 with 25 gives 1500 / 75 = 20, and 9.99 with 25 gives 999 / 75 = 13.32,
            // truncated to 13 before it is placed into the currency format.
            double priceValue = product.getPriceInfo().getPrice() * 100;
            priceValue /= 100 - getPioConfig().getRetailDiscountPercent();
            retailPrice = FormatUtils.fillTemplate(product.getPriceInfo().getCurrencyFormat(),
                    (int) priceValue, "%d");
        } else if (product.getRetailPrice() != null) {
            retailPrice = product.getRetailPrice().getFormattedPrice();
        }

        // With the logo shown, the separate retail view is hidden and the retail price appears
        // inside the main price text instead. Otherwise a known retail price is shown struck
        // through in its own view.
        if (isLogoSet) {
            ViewUtils.setVisible(false, new View[]{retailPriceView, stickyRetailPriceView});
        } else if (retailPrice != null) {
            retailPriceView.setText(getString(R.string.retail_price, retailPrice));
            retailPriceView.setPaintFlags(retailPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            stickyRetailPriceView.setText(getString(R.string.retail_price, retailPrice));
            stickyRetailPriceView.setPaintFlags(stickyRetailPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            ViewUtils.setVisible(true, new View[]{retailPriceView, stickyRetailPriceView});
        } else {
            ViewUtils.setVisible(false, new View[]{retailPriceView, stickyRetailPriceView});
        }

        // The combined "retail then price" text is used only when a logo shows and a retail price
        // exists.
        boolean isPriceRetail = isLogoSet && retailPrice != null;
        ProductType currentProductType = CartUtils.getProductType(getPioConfig(), product.getId());

        if (isPriceRetail) {
            String text;
            // Metal magnets get the "each" wording, products whose variants share one price get a
            // plain price, and others get "starting at".
            if (CartUtils.isMetalMagnet(currentProductType)) {
                text = getString(R.string.price_retail_each,
                        retailPrice, product.getPriceInfo().getFormattedPrice());
            } else if (ProductVariant.haveSamePrice(productVariants)) {
                text = getString(R.string.price_retail_,
                        retailPrice, product.getPriceInfo().getFormattedPrice());
            } else {
                text = getString(R.string.starting_at_retail_,
                        retailPrice, product.getPriceInfo().getFormattedPrice());
            }
            // The SPANNABLE buffer type is needed so getText can be cast to Spannable below.
            priceStartingAtView.setText(text, TextView.BufferType.SPANNABLE);
            stickyPriceView.setText(text, TextView.BufferType.SPANNABLE);

            // Strikes the first occurrence of the retail price in the text; if the formatted
            // template does not contain it verbatim, no strike is applied. Both views hold the
            // same text, so the same offsets apply to each.
            int startPos = text.indexOf(retailPrice);
            if (startPos != -1) {
                ((Spannable) priceStartingAtView.getText()).setSpan(strikethroughSpan,
                        startPos, startPos + retailPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((Spannable) stickyPriceView.getText()).setSpan(strikethroughSpan,
                        startPos, startPos + retailPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            String text;
            if (CartUtils.isMetalMagnet(currentProductType)) {
                text = getString(R.string.price_each,
                        product.getPriceInfo().getFormattedPrice());
            } else if (ProductVariant.haveSamePrice(productVariants)) {
                text = getString(R.string.price_,
                        product.getPriceInfo().getFormattedPrice());
            } else {
                text = getString(R.string.starting_at_,
                        product.getPriceInfo().getFormattedPrice());
            }
            priceStartingAtView.setText(text);
            stickyPriceView.setText(text);
        }

        // The inline view fits its text size first; the posted runnable copies that size to the
        // sticky view after it has been applied, so both bars match.
        priceStartingAtView.applyFittingSize();
        priceStartingAtView.post(new Runnable() {

            @Override
            public void run() {
                stickyPriceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, priceStartingAtView.getTextSize());
            }
        });

        retailPriceView.applyFittingSize();
        retailPriceView.post(new Runnable() {

            @Override
            public void run() {
                stickyRetailPriceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, retailPriceView.getTextSize());
            }
        });
    }

    /**
     * Appends one view per "Text" entry, using only its first content element, so each such entry
     * needs at least one. The description and list areas are cleared first, and each element of
     * every "List" entry becomes its own row.
     */
    private void populateProductInfo() {
        LinearLayout descriptionLayout = (LinearLayout) findViewById(R.id.layout_description_text);
        descriptionLayout.removeAllViews();
        // The count lets the last Text entry omit its trailing newline, e.g. with three entries
        // the first two end in '\n' and the third does not.
        int numberOfViews = ProductInfo.countWhereContentType(product.getInfo(), "Text");
        int currentNumberOfViews = 0;

        for (ProductInfo info : product.getInfo()) {
            if ("Text".equalsIgnoreCase(info.getContentType())) {
                View view = layoutInflater.inflate(R.layout.item_product_details_introduction, descriptionLayout, false);

                String content = numberOfViews - 1 == currentNumberOfViews ?
                        info.getContent()[0] :
                        info.getContent()[0] + '\n';
                ((TextView) view.findViewById(R.id.textview_introduction)).setText(content);

                descriptionLayout.addView(view);

                currentNumberOfViews++;
            }
        }

        // Each list row repeats the entry's key when one is set.
        LinearLayout listContainerLayout = (LinearLayout) findViewById(R.id.item_details).findViewById(R.id.layout_list_items);
        listContainerLayout.removeAllViews();

        for (ProductInfo info : product.getInfo()) {
            if ("List".equalsIgnoreCase(info.getContentType())) {
                for (String s : info.getContent()) {
                    View view = layoutInflater.inflate(R.layout.item_product_details_text, listContainerLayout, false);

                    if (info.getKey() != null) {
                        ((TextView) view.findViewById(R.id.textview_details_key)).setText(info.getKey());
                    }
                    ((TextView) view.findViewById(R.id.textview_details_content)).setText(s);

                    listContainerLayout.addView(view);
                }
            }
        }
    }

    /**
     * Goes straight to the editor for book products, or when there is one variant with one build
     * option, passing the product id and the first variant's SKU. Otherwise it opens the options
     * screen for supported product types. buildOptions is read only when there is exactly one
     * variant, the only case in which it was fetched.
     */
    private void openProductEditor() {
        int productId = product.getId();
        ProductType productType = CartUtils.getProductType(getPioConfig(), productId);

        // Skip the options screen when there is nothing to choose.
        if (CartUtils.isBookProduct(productType) || (productVariants.size() == 1 && buildOptions.size() == 1)) {
            final Intent intent = new Intent();
            intent.putExtra("PRODUCT_ID", productId);
            intent.putExtra("PRODUCT_VARIANT_SKU", productVariants.get(0).getSku());

            if (productType == ProductType.MINIBOOKS
                    || productType == ProductType.TINYBOOKS
                    || productType == ProductType.METAL_MAGNETS) {
                // For these types, an info dialog is shown first unless photo sources are
                // disabled. Magnets get only a description, and books also get a title with the
                // variant's maximum image count.
                if (! getPioConfig().isPhotosourcesDisabled()) {
                    String errorMsg = null;
                    String errorDescription = null;

                    if (productType == ProductType.MINIBOOKS || productType == ProductType.TINYBOOKS) {
                        errorMsg =
                                getString(R.string.number_photo_info, product.getName(), productVariants.get(0).getMaxImages());
                        errorDescription =
                                getString(R.string.number_photo_info_pt2);
                    } else if (productType == ProductType.METAL_MAGNETS) {
                        errorDescription =
                                getString(R.string.number_photo_magnets);
                    }

                    DialogUtils.showErrorDialog(this, errorDescription, errorMsg, new ColorPickerCallbacks.Listener() {

                        @Override
                        public void onResult(boolean isCancelled) {
                            // Proceeds only when the dialog was not cancelled.
                            if (! isCancelled) {
                                ActivityNavigator.startActivity(ActivityProductDetails.this, intent);
                            }
                        }
                    });
                } else {
                    ActivityNavigator.startActivity(this, intent);
                }
            } else if (CartUtils.isCoaster(productType)) {
                int typeId = getPioConfig().getCoastersType();
                // Coaster types 1 and 4 from the config are passed through directly; any other
                // value lets the user choose a type in a dialog first.
                if (typeId == 1 || typeId == 4) {
                    intent.putExtra("PRODUCT_COASTERS_TYPE", typeId);
                    ActivityNavigator.startActivity(this, intent);
                } else {
                    DialogUtils.showCoasterTypeDialog(this, productType, new CoasterTypeDialog.OnTypeSelectedListener() {

                        @Override
                        public void onTypeSelected(int coastersType) {
                            intent.putExtra("PRODUCT_COASTERS_TYPE", coastersType);
                            ActivityNavigator.startActivity(ActivityProductDetails.this, intent);
                        }
                    });
                }
            } else {
                ActivityNavigator.startActivity(this, intent);
            }
        } else {
            // The options screen is started for a result, which onActivityResult uses to close
            // this screen on success; it receives no SKU.
            if (ViewUtils.contains(getPioConfig().getAvailableProducts(), productType)) {
                Intent intent = new Intent(this, ActivityProductOptions.class);
                intent.putExtra("PRODUCT_ID", productId);
                ActivityNavigator.startForResult(this, intent);
            } else {
                Toast.makeText(this, R.string.product_not_supported, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void onClickBack(View view) {
        // Goes through onBackPressed so the slide-out animation is applied here too.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClickShoppingCart(View view) {
        Intent intent = new Intent(this, ActivityShoppingCart.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing cart instance and removes the screens above
        // it instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("REFERRAL", ActivityProductDetails.class.getName());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Ignored until the product is known. Every click is tracked. A coming-soon product gets an
     * email dialog in place of the editor. The editor opens only after the whole fetch succeeded,
     * because product can be set before the batch is validated.
     */
    public void onClickCreateIt(View view) {
        if (product != null) {
            AnalyticsDispatcher.trackProductAction(ActivityProductDetails.this,
                    CartUtils.getProductType(getPioConfig(), product.getId()),
                    "Create product", null);

            if (product.isComingSoon()) {
                final ComingSoonDialog dialog = new ComingSoonDialog();
                dialog.setListener(new ComingSoonDialog.OnEmailSubmitListener() {

                    @Override
                    public void submit(String email) {
                        // A valid email logs the event and closes the dialog; an invalid one keeps
                        // the dialog open and shows a toast.
                        if (ViewUtils.isValidEmail(email)) {
                            PrintApi.logEvent(getPioConfig(), product.getId(), email);
                            dialog.dismiss();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.not_valid_mail, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                dialog.show(getSupportFragmentManager(), ActivityProductDetails.class.getName());
            } else if (dataFetched) {
                openProductEditor();
            }
        }
    }

    @Override
    public String getScreenName() {
        return "Product Details";
    }
}
