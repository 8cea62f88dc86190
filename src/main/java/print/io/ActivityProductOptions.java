/*
 * Loads a product, its variants and its options through one batched API call, then leads the user
 * through a chain of option steps and build-option steps before passing the product ID, the chosen
 * SKU and the build option names to the next screen. Each step is a ViewProvider supplied by a
 * PageProvider advisor. Steps are kept in order in `steps`, grouped by page level in
 * `stepsByLevel`, and their views, options and selection strings live in parallel maps keyed by
 * the step. The inner `stepsNavigator` is the callback that steps use to report choices: it
 * truncates later steps and appends the next one through `addStep`, which can switch pages through
 * `goToLevel`. `onResume` triggers `fetchProductData`, whose batch `onFinish` calls `initSteps`,
 * so step building only starts once the product, variants and options are present.
 */
package print.io;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import print.io.beans.Country;
import print.io.beans.Product;
import print.io.beans.producttemplate.ProductBuildOption;
import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductOption;
import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.ProductBuildInfoResponse;
import print.io.beans.response.ProductVariantsResponse;
import print.io.beans.response.ProductsResponse;
import print.io.piopublic.LayoutStepStrategy;
import print.io.piopublic.ProductType;
import print.io.piopublic.Screen;
import print.io.piopublic.ScreenVersion;
import print.io.piopublic.SingleOptionStepStrategy;

public class ActivityProductOptions extends ActivitySideMenu {

    public static final Logger logger = new Logger(ActivityProductOptions.class);

    public LinearLayout countryDropDown;
    public TextView countryTextView;
    public LinearLayout stepsContainer;
    public ScrollView scrollView;
    public View cancelButton;
    /**
     * Guards `fetchProductData` against reloading. It is cleared on a country or currency change
     * and on a new intent, so the next `onResume` fetches again.
     */
    public boolean dataLoaded;
    public Animation slideOutLeft;
    public Animation slideInLeft;
    public Animation slideOutRight;
    public Animation slideInRight;
    /**
     * Every step in creation order, including hidden steps added with animate false. A step's
     * index here is the step index used by the navigator and the advisor.
     */
    public List<ViewProvider> steps;
    /**
     * Only steps added with animate true are stored here, keyed by the page level the advisor
     * gives. `removeLevel` empties a level's list but keeps its key.
     */
    public AbstractMap<Integer, List<ViewProvider>> stepsByLevel;
    /**
     * Selection strings reported by build-option steps. The map keeps insertion order, and its
     * values become the build option names in `submitSelection`.
     */
    public AbstractMap<ViewProvider, String> stepSelections;
    /**
     * Options chosen per option step. `getAllOptions` flattens them to filter variants and to
     * match later steps.
     */
    public AbstractMap<ViewProvider, List<Option>> stepOptions;
    /**
     * The view actually placed in the container, possibly wrapped with a separator. Hidden steps
     * have no entry, so `countStepViews` and `countSelectedUpTo` count only visible steps.
     */
    public AbstractMap<ViewProvider, View> stepViews;
    public Product product;
    public String selectedSku;
    public List<ProductVariant> productVariants;
    public List<ProductOption> productOptions;
    public List<ProductBuildOption> buildOptions;
    /**
     * Scroll Y of a page, saved when moving forward from it. It is restored and then removed when
     * the user comes back to that level.
     */
    public AbstractMap<Integer, Integer> scrollPositions;
    public PageProvider stepsAdvisor;
    public ApiBatch batchCallback;
    /**
     * Set when the SKU and build option were chosen without user input. Returning to this screen
     * then closes it in `onResume` instead of rebuilding the same automatic choice.
     */
    public boolean shouldFinish;
    /**
     * Build-option steps added after a SKU selection. They are removed before a new one is added,
     * so repeated SKU selections do not stack build steps.
     */
    public List<ViewProvider> pendingRemovals;
    /**
     * Page level currently displayed, with 0 as the first page. A back press moves down one level
     * until it reaches 0.
     */
    public int currentLevel;
    public Runnable scrollToLastStep;
    public Runnable resetScroll;

    @Override
    public String getScreenName() {
        return "Product Options";
    }

    @Override
    public void onCountryOrCurrencyChanged() {
        super.onCountryOrCurrencyChanged();

        // Marks the data stale so the next `onResume` refetches for the new country or currency.
        dataLoaded = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the next screen in the flow reports success, this activity forwards the result and
        // closes, so the whole chain unwinds back to the caller.
        if (requestCode == ActivityNavigator.REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // On the first page, back leaves the activity with a reverse slide. On any later page it
        // only returns to the previous page inside this screen.
        if(currentLevel==0){
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else{
            goToLevel(currentLevel-1);
        }

    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    public void onClickCancel(View view) {
        String component = getPioConfig().getHostAppActivity();
        // Blank or missing configuration throws immediately, since there is no activity to return
        // to.
        if (!StringUtils.isNotBlank(component)) {
            throw new RuntimeException("HostAppActivity not set. Set host app activity using PIOConfig.setHostAppActivity().");
        }
        ActivityInfo activityInfo = ViewUtils.getActivityInfo(this, component);

        Intent intent = new Intent();
        ComponentName cn = new ComponentName(activityInfo.packageName, activityInfo.name);
        intent.setComponent(cn);
        // `FLAG_ACTIVITY_CLEAR_TOP` brings an existing host activity to the front and closes the
        // activities above it in the task, which ends this flow.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_options);

        // Configure UI elements
        countryDropDown = (LinearLayout) findViewById(R.id.layout_country_drop_down);
        countryTextView = (TextView) findViewById(R.id.textview_country_drop_down);
        stepsContainer = (LinearLayout) findViewById(R.id.linerlayout_steps_container);
        scrollView = (ScrollView) findViewById(R.id.scrollview_steps_container);
        slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        slideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
        slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);

        // The country bar appears only when this screen is listed in the configuration. When the
        // country cannot change, the bar still shows but is not clickable, and
        // `updateCountryDropDown` drops its arrow.
        if (ViewUtils.contains(getPioConfig().getScreensWithCountrySelection(), Screen.PRODUCT_OPTIONS)) {
            updateCountryDropDown();
            countryDropDown.setVisibility(View.VISIBLE);
            findViewById(R.id.separator_1).setVisibility(View.VISIBLE);
        } else {
            countryDropDown.setVisibility(View.GONE);
        }

        countryDropDown.setClickable(getPioConfig().isChangeableCountry());

        cancelButton = findViewById(R.id.view_cancel);
        ViewUtils.setVisible(getPioConfig().isCancelOptionsButtonVisibile(), cancelButton);

        // Initialize data
        steps = new ArrayList<>(10);
        pendingRemovals = new ArrayList<>(2);
        stepsByLevel = new LinkedHashMap<>(5);
        stepOptions = new LinkedHashMap<>(10);
        stepSelections = new LinkedHashMap<>(5);
        stepViews = new LinkedHashMap<>(10);
        scrollPositions = new LinkedHashMap<>(5);

        // After every layout pass, this re-checks, with a 100 ms delay, that the newest step is
        // visible. The `scrollToLastStep` field is read when the listener fires, after it has been
        // assigned below.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressLint("NewApi")
            public void onGlobalLayout() {
                scrollView.postDelayed(scrollToLastStep, 100);
            }
        });

        scrollToLastStep = new Runnable() {

            public Rect rect = new Rect();

            @Override
            @SuppressLint("NewApi")
            public void run() {
                // Only the current page's steps are considered, and the last one in its list is
                // the most recently added.
                final List<ViewProvider> steps = stepsByLevel.get(currentLevel);
                if (ViewUtils.isNotEmpty(steps)) {
                    scrollView.getDrawingRect(rect);
                    final ViewProvider lastStep = steps.get(steps.size() - 1);

                    final View view = stepViews.get(lastStep);

                    final float viewTop = view.getY();
                    final float viewBottom = viewTop + view.getHeight();

                    // The scroll only jumps to the bottom when the newest view is partly outside
                    // the visible rect and is shorter than the scroll view. Example: with a height
                    // of 800, a visible rect of 0..800 and a view at 900..1200 of height 300, it
                    // scrolls. A view taller than 800 is left alone so its top stays visible.
                    if ((rect.top > viewTop || rect.bottom < viewBottom)
                            && scrollView.getHeight() > view.getHeight()) {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }
            }
        };

        // Posted when a new page opens so that the page starts at its top.
        resetScroll = new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        };
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dataLoaded = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels an unfinished batch so its callbacks do not arrive while paused. `dataLoaded` is
        // still false then, so `onResume` starts a new fetch.
        ViewUtils.cancelTask(batchCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shouldFinish) {
            finish();
        } else {
            fetchProductData();
            trackScreen();
        }
    }

    /**
     * Appends a step to `steps`. With animate false the step stays hidden: it gets no view and no
     * page-level entry, and its options are applied in code. The page level is computed from
     * `steps.size()` before the add, which is the new step's own index.
     */
    private void addStep(ViewProvider step, boolean animate) {
        if (step != null) {

            final int pageLevel = stepsAdvisor.getPageLevel(steps.size());

            // A step on another page triggers a page switch. `goToLevel` rebuilds the container
            // for that level, and the pending scroll-to-last is replaced by a scroll to the top.
            if (currentLevel != pageLevel) {
                goToLevel(pageLevel);
                scrollView.removeCallbacks(scrollToLastStep);
                scrollView.post(resetScroll);
            }

            steps.add(step);
            if (animate) {
                List<ViewProvider> steps = stepsByLevel.get(pageLevel);

                if (steps == null) {
                    steps = new ArrayList<>(5);
                    stepsByLevel.put(pageLevel, steps);
                }

                steps.add(step);
                View view = step.createView(stepsContainer);

                // This count runs after the step joins its level list but before its view is
                // stored, so it counts only earlier visible steps. The first visible step on a
                // page gets no separator; every later one gets one above it.
                if (countStepViews(pageLevel) >= 1) {
                    view = wrapWithSeparator(view);
                }

                stepViews.put(step, view);

                stepsContainer.addView(view);
                // The newest step is editable. Steps restored by `goToLevel` are set back to
                // non-edit mode.
                step.setEditMode(true);

                // Removing the callback before reposting keeps a single pending scroll check from
                // each `addStep`.
                scrollView.removeCallbacks(scrollToLastStep);
                scrollView.postDelayed(scrollToLastStep, 100);
            }
        }
    }

    /**
     * Counts the steps of a level that have a view, so hidden steps do not count. An unknown level
     * counts as 0.
     */
    private int countStepViews(int level) {
        List<ViewProvider> steps = stepsByLevel.get(level);
        int count = 0;
        if (steps != null) {
            for (ViewProvider provider : steps) {
                if (stepViews.get(provider) != null) {
                    count++;
                }
            }
        }
        return count;
    }

    private void goToLevel(int newLevel) {
        final boolean forwardMove = newLevel > currentLevel;

        if (forwardMove) {
            // A forward move saves the scroll offset of the page being left so a later back move
            // can restore it.
            scrollPositions.put(currentLevel, scrollView.getScrollY());
        } else {
            // A backward move skips down past levels that have no visible step and clears each
            // one. Example: going back from 3, if level 2 holds only hidden steps it is removed
            // and the target becomes 1. Level 0 is never skipped.
            while (newLevel > 0) {
                if (countStepViews(newLevel) > 0) {
                    break;
                }
                removeLevel(newLevel--);
            }
        }

        currentLevel = newLevel;

        stepsContainer.startAnimation(forwardMove ? slideOutLeft : slideOutRight);
        stepsContainer.removeAllViews();

        // Clears every level above the target. This is safe while iterating `keySet` because
        // `removeLevel` only empties the lists and never removes keys.
        for (final Integer level : stepsByLevel.keySet()) {
            if (level > newLevel) {
                removeLevel(level);
            }
        }

        final List<ViewProvider> steps = stepsByLevel.get(currentLevel);

        if (steps != null) {
            for (final ViewProvider step : steps) {
                View view = stepViews.get(step);

                // Existing views are re-attached without being recreated, and these earlier steps
                // are shown read-only.
                if (view != null) {
                    stepsContainer.addView(view);
                    step.setEditMode(false);
                }
            }
        }

        // After a backward move, the saved offset is applied on the next layout, once the re-added
        // views have sizes. The listener removes itself so it runs only once.
        if (!forwardMove) {
            final int target = newLevel;
            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @SuppressLint("NewApi")
                public void onGlobalLayout() {
                    ViewUtils.removeOnGlobalLayoutListener(scrollView, this);
                    scrollView.scrollTo(0, scrollPositions.get(target));
                    scrollPositions.remove(target);
                }
            });
        }

        stepsContainer.startAnimation(forwardMove ? slideInRight : slideInLeft);
    }

    private void fetchProductData() {
        if (dataLoaded) {
            return;
        }

        ViewUtils.runInBackground(new Runnable() {
            public int productId;

            @Override
            public void run() {
                showProgress();
                // Any batch still running is cancelled before a new one replaces the shared
                // `batchCallback`.
                ViewUtils.cancelTask(batchCallback);

                if (loadCountryAndCurrency()) {
                    // A missing extra yields -1. The product must also map to a configured product
                    // type, or the activity closes.
                    productId = getIntent().getIntExtra("PRODUCT_ID", -1);
                    if (productId != -1
                            && CartUtils.getProductType(getPioConfig(), productId) != null) {

                        batchCallback = new ApiBatch(ActivityProductOptions.this) {

                            @Override
                            public void onFinish() {
                                // All three pieces are required. If any is missing, an error
                                // dialog shows and `dataLoaded` stays false, so a later resume
                                // retries.
                                if (product == null
                                        || ViewUtils.isEmpty(productVariants)
                                        || ViewUtils.isEmpty(productOptions)) {
                                    DialogUtils.showApiErrorDialog(ActivityProductOptions.this);
                                    logger.error("Something was not fetched by batch API call.");
                                    return;
                                }
                                logger.info("Data fetched successfully.");
                                dataLoaded = true;
                                initSteps();
                            }

                            @Override
                            public void onCancel() {
                                finish();
                            }
                        };

                        PrintApi.getAllProductsInBatch(batchCallback, ActivityProductOptions.this,
                                new ResponseCallback<ProductsResponse>() {
                                    @Override
                                    public void onResponse(ProductsResponse response) {
                                        product = Product.findById(response.getProducts(), productId);
                                        if (product != null
                                                && getPioConfig().getProductDetailsScreenVersion() == ScreenVersion.V_2) {
                                            ((TextView) findViewById(R.id.textview_screen_title))
                                                    .setText(product.getName());
                                        }
                                    }
                                });

                        PrintApi.getProductVariantsInBatch(
                                productId,
                                batchCallback,
                                ActivityProductOptions.this,
                                new ResponseCallback<ProductVariantsResponse>() {
                                    @Override
                                    public void onResponse(ProductVariantsResponse response) {
                                        productVariants = response.getProductVariants();
                                        productOptions = response.getProductOptions();
                                        if (productVariants != null
                                                && productVariants.size() == 1) {

                                            PrintApi.getProductBuildInfoInBatch(
                                                    productVariants.get(0).getSku(), batchCallback,
                                                    ActivityProductOptions.this, new ResponseCallback<ProductBuildInfoResponse>() {

                                                        @Override
                                                        public void onResponse(ProductBuildInfoResponse result) {

                                                        }
                                                    });
                                        }
                                    }
                                });
                        // The request callbacks above only fill fields. `initSteps` waits for
                        // `onFinish`, after every request in the batch has completed.
                        batchCallback.start();

                        hideProgress();
                    } else {
                        logger.error("Product ID must be defined for this activity.");
                        finish();
                    }
                } else {
                    // A failed country or currency load shows the error dialog only while the
                    // activity is active.
                    hideProgress();
                    if (isActive()) {
                        DialogUtils.showApiErrorDialog(ActivityProductOptions.this);
                    }
                }
            }
        });
    }

    /**
     * Needs product, variants and options loaded. All step state is cleared together so the maps,
     * lists and currentLevel stay consistent before the first step is added.
     */
    private void initSteps() {
        // The advisor decides how many option and build steps exist and which page each step is
        // on. Without one, the product cannot be configured here.
        final ProductType productType = CartUtils.getProductType(getPioConfig(), product.getId());
        stepsAdvisor = AdvisorFactory.selectAdvisor(productType, stepsNavigator);

        if (stepsAdvisor == null) {
            logger.error("StepsAdvisor is not defined for product: " + productType.name());
            finish();
            return;
        }

        updateCountryDropDown();

        // Reset data
        steps.clear();
        stepViews.clear();
        stepOptions.clear();
        stepSelections.clear();
        stepsByLevel.clear();
        pendingRemovals.clear();
        scrollPositions.clear();
        stepsContainer.removeAllViews();
        currentLevel = 0;

        // A single variant needs no option steps, so its SKU is selected directly.
        if (productVariants.size() == 1) {
            stepsNavigator.onSkuSelected(productVariants.get(0).getSku());
        } else {
            ViewProvider step = stepsAdvisor.getOptionStep(0);
            // Under the SKIP strategy, a first option step with exactly one option is added hidden
            // and its option is applied. `setStepOptions` then continues the chain. If that was
            // already the last option step, the variants are filtered by all chosen options and
            // the first match's SKU is selected.
            if (SingleOptionStepStrategy.SKIP.equals(getPioConfig().getSingleOptionStepStrategy())
                    && step instanceof ProductOptionStep) {
                Option option = ((ProductOptionStep) step).getSingleOption();

                if (option == null) {
                    addStep(step, true);
                } else {
                    addStep(step, false);
                    stepsNavigator.setStepOptions(step, option);

                    if (stepsNavigator.indexOfStep(step) + 1 == stepsNavigator.getStepCount()) {
                        List<ProductVariant> filteredVariants =
                                ProductVariant.filterProductVariants(productVariants, stepsNavigator.getAllOptions());
                        if (ViewUtils.isNotEmpty(filteredVariants)) {
                            stepsNavigator.onSkuSelected(filteredVariants.get(0).getSku());
                        }
                    }
                }
            } else {
                addStep(step, true);
            }
        }

        ViewUtils.runInBackground(new ProductsReloader(this));
    }

    private void updateCountryDropDown() {
        // Nothing is updated until a country is selected. A drawable id of 0 removes the arrow
        // when the country is fixed.
        if (getSelectedCountry() != null) {
            countryTextView.setText(getResources().getString(R.string.shipping_to_drop_down) + " " +
                    getSelectedCountry().getName().toUpperCase(Locale.getDefault()));

            int drawable = getPioConfig().isChangeableCountry() ? R.drawable.icon_spinner_arrow_down : 0;
            countryTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
        }
    }

    /**
     * Wraps a step view in a vertical layout with a separator above it. The separator is inflated
     * with attachToRoot false, so it gets container layout params but is attached only by
     * `addView` here.
     */
    private View wrapWithSeparator(View view) {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.addView(layoutInflater.inflate(R.layout.item_custom_step_separator, stepsContainer, false));
        linearLayout.addView(view);
        return linearLayout;
    }

    /**
     * Refreshes every step of a level and removes it from `steps` and all three maps. The list is
     * then emptied but its key kept, which lets `goToLevel` call this while iterating `keySet`.
     * The level's saved scroll offset is discarded too.
     */
    private void removeLevel(int level) {

        if (stepsByLevel.containsKey(level)) {
            for (ViewProvider provider : stepsByLevel.get(level)) {
                provider.refresh();
                steps.remove(provider);
                stepOptions.remove(provider);
                stepSelections.remove(provider);
                stepViews.remove(provider);
            }
            stepsByLevel.get(level).clear();
        }
        scrollPositions.remove(level);
    }

    /**
     * Callback the steps use to read product data and report choices. Its methods mutate the
     * activity's step collections and can add or remove steps, so each choice rebuilds everything
     * after the reporting step.
     */
    public OptionsProvider stepsNavigator = new OptionsProvider() {

        // Scratch list reused by `canAutoSelectRest` on every call.
        public List<Option> selectedOptions = new ArrayList<>(10);

        @Override
        public int indexOfStep(ViewProvider step) {
            // Returns -1 when the step is not in `steps`.
            return steps.indexOf(step);
        }

        @Override
        public List<Option> getAllOptions() {
            // Options are flattened in step insertion order. The capacity assumes about two
            // options per step.
            List<Option> options = new ArrayList<>(stepOptions.size() * 2);
            for (List<Option> optionList : stepOptions.values()) {
                options.addAll(optionList);
            }
            return options;
        }

        @Override
        public List<Option> getOptionsAt(int stepIndex) {
            // Returns null when the step at that index has no options yet.
            return stepOptions.get(steps.get(stepIndex));
        }

        @Override
        public void onSkuSelected(String sku) {
            // The SKU is stored before the asynchronous call because `sendResult` and
            // `submitSelection` read the field later.
            selectedSku = sku;
            PrintApi.getProductBuildInfo(
                    sku,
                    ActivityProductOptions.this,
                    new ResponseCallback<ProductBuildInfoResponse>() {
                        @Override
                        public void onResponse(ProductBuildInfoResponse result) {
                            buildOptions = result.getOptions();

                            ProductType productType = CartUtils.getProductType(getPioConfig(), product.getId());
                            // The FILTER strategy keeps only layouts suited to the number of
                            // passed images. If none suit, the full list is kept.
                            if (getPioConfig().getLayoutStepStrategy()
                                    == LayoutStepStrategy.FILTER_LAYOUTS_UP_TO_PASSED_IMAGES_COUNT) {
                                int imagesCount = ViewUtils.size(getPioConfig().getImageUris());
                                List<ProductBuildOption> filteredOptions =
                                        CartUtils.filterByImageCount(buildOptions, imagesCount, productType);
                                if (!ViewUtils.isEmpty(filteredOptions)) {
                                    buildOptions = filteredOptions;
                                }
                            }

                            if (buildOptions.size() == 0) {
                                DialogUtils.showApiErrorDialog(ActivityProductOptions.this);
                                logger.error("Failed to fetch product layout templates.");
                                return;
                            }

                            // A build step is shown only when the advisor has build steps and
                            // there is a real choice: either several options, or one option with
                            // more than one build step. Example: one option and one build step
                            // goes to the else branch and sends that option directly.
                            if (stepsAdvisor.getBuildOptionStepCount() != 0
                                    && (buildOptions.size() > 1
                                    || (buildOptions.size() == 1 && stepsAdvisor.getBuildOptionStepCount() > 1))) {
                                ProductBuildOption productBuildOption = null;
                                // Even when there is a choice, two strategies pick without asking:
                                // best fit to the passed image count, or a fit for a single image
                                // when exactly one was passed.
                                if (getPioConfig().getLayoutStepStrategy()
                                        == LayoutStepStrategy.SKIP_BEST_FIT_TO_PASSED_IMAGES_COUNT) {
                                    int imagesCount = ViewUtils.size(getPioConfig().getImageUris());
                                    productBuildOption = CartUtils.findClosestOption(buildOptions, imagesCount, productType);
                                } else if (getPioConfig().getLayoutStepStrategy()
                                        == LayoutStepStrategy.SKIP_FOR_SINGLE_PASSED_IMAGE
                                        && ViewUtils.size(getPioConfig().getImageUris()) == 1) {
                                    productBuildOption = CartUtils.findClosestOption(buildOptions, 1, productType);
                                }

                                if (productBuildOption == null) {
                                    // With no automatic pick, any earlier pending build step is
                                    // dropped, and the first build step is added and remembered as
                                    // pending.
                                    removePendingSteps();
                                    ViewProvider step = stepsAdvisor.getBuildOptionStep(0);
                                    pendingRemovals.add(step);
                                    addStep(step, true);
                                } else {
                                    // With one variant nothing was chosen on this screen, so it
                                    // closes when the user returns.
                                    if (productVariants.size() == 1) {
                                        shouldFinish = true;
                                    }
                                    ArrayList<String> buildOptionNames = new ArrayList<>(1);
                                    buildOptionNames.add(productBuildOption.getName());
                                    sendResult(buildOptionNames);
                                }
                            } else {
                                // The screen closes on return only if both the variant and the
                                // layout were forced. Otherwise the first remaining build option
                                // is sent.
                                if (productVariants.size() == 1 && buildOptions.size() == 1) {
                                    shouldFinish = true;
                                }
                                ArrayList<String> buildOptionNames = new ArrayList<>(1);
                                buildOptionNames.add(buildOptions.get(0).getName());
                                sendResult(buildOptionNames);
                            }
                        }
                    });
        }

        private void sendResult(ArrayList<String> result) {
            // The extras carry the product ID, the SKU stored by `onSkuSelected` and a one-element
            // name list. The navigation is then reported as a "SKU Selected" product action.
            Intent intent = new Intent();
            intent.putExtra("PRODUCT_ID", product.getId());
            intent.putExtra("PRODUCT_VARIANT_SKU", selectedSku);
            intent.putExtra("PRODUCT_BUILD_OPTION_NAMES", result);
            ActivityNavigator.navigate(ActivityProductOptions.this, intent);

            AnalyticsDispatcher.trackProductAction(
                    ActivityProductOptions.this,
                    CartUtils.getProductType(getPioConfig(), product.getId()),
                    "SKU Selected",
                    selectedSku);
        }

        // Unregisters each pending build step as `removeStepsAfter` does, removing it from the
        // first level list that contains it, then forgets the pending list.
        private void removePendingSteps() {
            for (ViewProvider provider : pendingRemovals) {
                provider.refresh();
                stepOptions.remove(provider);
                stepSelections.remove(provider);
                steps.remove(provider);
                stepsContainer.removeView(stepViews.remove(provider));
                for (Integer pageLevel : stepsByLevel.keySet()) {
                    if (stepsByLevel.get(pageLevel).remove(provider)) {
                        break;
                    }
                }
            }
            pendingRemovals.clear();
        }

        @Override
        public void setStepSelection(ViewProvider step, String selection) {
            // A new selection invalidates every later step, so those steps are removed first.
            removeStepsAfter(step);
            stepSelections.put(step, selection);
            // Adds the next build step while steps remain, indexed by the number of selections
            // made. Example: 2 option steps and 2 build steps; after the first selection there are
            // 3 steps, fewer than 4, so `getBuildOptionStep(1)` is added.
            if (productVariants.size() != 1
                    && steps.size() < stepsAdvisor.getBuildOptionStepCount() + stepsAdvisor.getOptionStepCount()) {
                addStep(stepsAdvisor.getBuildOptionStep(stepSelections.size()), true);
            }
        }

        @Override
        public void setStepOptions(ViewProvider step, Option... options) {
            removeStepsAfter(step);
            stepOptions.put(step, Arrays.asList(options));
            // After truncation, `steps.size()` is the index right after the reporting step.
            // Example: choosing in step 0 of 3 leaves size 1, so option step 1 comes next.
            if (steps.size() < stepsAdvisor.getOptionStepCount()) {
                final ViewProvider nextStep = stepsAdvisor.getOptionStep(steps.size());
                if (SingleOptionStepStrategy.SKIP.equals(getPioConfig().getSingleOptionStepStrategy())
                        && nextStep instanceof ProductOptionStep) {
                    Option nextStepOption = ((ProductOptionStep) nextStep).getSingleOption();

                    // A single-option step under SKIP is added hidden and answered by recursion.
                    // This chains through consecutive single-option steps until one needs input or
                    // all option steps exist.
                    if (nextStepOption != null) {
                        addStep(nextStep, false);
                        setStepOptions(nextStep, nextStepOption);
                        return;
                    }
                }

                addStep(nextStep, true);
            }
        }

        // Removes steps from the end down to the one after the given step. For a step not in the
        // list, `indexOf` returns -1, so every step is removed.
        private void removeStepsAfter(ViewProvider step) {
            int lastStep = steps.size() - 1;
            int lastKeepStep = steps.indexOf(step);
            while (lastStep > lastKeepStep) {
                final ViewProvider removedProvider = steps.get(lastStep--);
                removedProvider.refresh();
                stepOptions.remove(removedProvider);
                stepSelections.remove(removedProvider);
                steps.remove(removedProvider);
                stepsContainer.removeView(stepViews.remove(removedProvider));

                // A step sits in at most one level list, so the search stops at the first list
                // that removed it.
                for (Integer pageLevel : stepsByLevel.keySet()) {
                    if (stepsByLevel.get(pageLevel).remove(removedProvider)) {
                        break;
                    }
                }
            }
        }

        @Override
        public int countSelectedUpTo(ViewProvider until) {
            // Counts visible steps from index 0 through `until`. An unknown step gives -1, so the
            // count is 0.
            int last = steps.indexOf(until);
            int count = 0;
            for (int index = 0; index <= last; ++index) {
                if (stepViews.get(steps.get(index)) != null) {
                    count++;
                }
            }

            return count;
        }

        @Override
        public boolean canAutoSelectRest(ViewProvider after, Option[] exceptOptions) {
            boolean isLastStep = stepsNavigator.indexOfStep(after) + 1 == stepsNavigator.getStepCount();
            // Unless this is the last step or the strategy is PRESELECT, this simulates answering
            // each later option step from the options chosen so far plus `exceptOptions`. It fails
            // as soon as a step is not a ProductOptionStep or has no matching option. A non-last
            // step under PRESELECT returns false.
            if (!isLastStep && !getPioConfig().getSingleOptionStepStrategy().equals(SingleOptionStepStrategy.PRESELECT)) {
                selectedOptions.clear();
                selectedOptions.addAll(stepsNavigator.getAllOptions());
                if (exceptOptions != null) {
                    selectedOptions.addAll(Arrays.asList(exceptOptions));
                }

                for (int index = stepsNavigator.indexOfStep(after) + 1, last = stepsNavigator.getStepCount() - 1; index <= last; ++index) {
                    ViewProvider step = stepsAdvisor.getOptionStep(index);
                    if (step instanceof ProductOptionStep) {
                        ProductOptionStep productOptionStep = (ProductOptionStep) step;
                        Option selected = productOptionStep.findMatchingOption(selectedOptions);
                        if (selected == null) {
                            return false;
                        } else {
                            selectedOptions.add(selected);
                            continue;
                        }
                    }

                    return false;
                }

                return true;
            }
            return isLastStep;
        }

        @Override
        public int getStepCount() {
            return stepsAdvisor.getOptionStepCount();
        }

        @Override
        public void submitSelection() {
            String selectedOption;
            Iterator<Map.Entry<ViewProvider, String>> iterator = stepSelections.entrySet().iterator();
            // Selections follow step insertion order, and blank ones are skipped.
            ArrayList<String> selectedOptions = new ArrayList<>(stepSelections.size());
            while (iterator.hasNext()) {
                Map.Entry<ViewProvider, String> entry = iterator.next();
                selectedOption = entry.getValue();
                if (StringUtils.isNotBlank(selectedOption)) {
                    selectedOptions.add(entry.getValue());
                }
            }
            Intent intent = new Intent();
            intent.putExtra("PRODUCT_ID", product.getId());
            intent.putExtra("PRODUCT_VARIANT_SKU", selectedSku);
            intent.putExtra("PRODUCT_BUILD_OPTION_NAMES", selectedOptions);
            ActivityNavigator.navigate(ActivityProductOptions.this, intent);
        }

        @Override
        public FragmentActivity getContext() {
            return ActivityProductOptions.this;
        }

        @Override
        public Country getCountry() {
            return getSelectedCountry();
        }

        @Override
        public int getMaxSteps() {
            // Reports the advisor's build-option step count, not the total step count.
            return stepsAdvisor.getBuildOptionStepCount();
        }

        @Override
        public Product getProduct() {
            return product;
        }

        @Override
        public List<ProductVariant> getProductVariants() {
            return productVariants;
        }

        @Override
        public List<ProductOption> getProductOptions() {
            return productOptions;
        }

        @Override
        public List<ProductBuildOption> getBuildOptions() {
            return buildOptions;
        }

        @Override
        public boolean isShowCouchHint() {
            return getPioConfig().isShownCouchHintOverlay();
        }

        @Override
        public List<String> getSelectedNames() {
            // A copy, so callers cannot change the selections map.
            return new ArrayList<>(stepSelections.values());
        }
    };
}
