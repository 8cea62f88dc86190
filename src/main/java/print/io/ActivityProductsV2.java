/*
 * Shows the product catalogue as a grid that can be narrowed by a category drop-down, plus a
 * search mode that swaps the grid for a text-filtered list; picking a product from either view
 * opens the product screen. Each resume calls loadProducts, which does one of three things: it
 * reuses products already fetched, it skips one resume, or it starts a background job. That job
 * resolves country and currency, runs a batch API call that fills products, then derives
 * categories and rebuilds the adapters through showProducts. productsLoaded, skipNextResume,
 * returningFromCart, searchMode and selectedCategoryId carry state between these callbacks.
 * searchMode and selectedCategoryId survive a refetch and are applied again to the new adapters.
 */
package print.io;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import print.io.beans.Product;
import print.io.beans.ProductCategory;
import print.io.beans.response.ProductsResponse;
import print.io.piopublic.Screen;
import print.io.view.TextViewFontTitle;

public class ActivityProductsV2 extends ActivitySideMenu {
    public static final Logger LOG = new Logger(ActivityProductsV2.class);

    public TextView titleView;
    public View outsideDropDownMenu;
    public LinearLayout dropDownMenu;
    public LinearLayout countryDropDown;
    public TextView countryDropDownText;
    public EditText searchEditText;
    public ListView searchListView;
    public GridView productsGridView;

    /**
     * Handed to ProductImageAdapter when the image-based grid is chosen.
     */
    public ProductsFetcher productsFetcher;
    /**
     * The batch for the current fetch; it is cancelled in onPause and again before a new fetch
     * starts.
     */
    public ApiBatch fetchCallback;

    /**
     * Cached grid adapter. Setting it to null makes attachProductGridAdapter build a new one over
     * the current products.
     */
    public ProductListAdapter productAdapter;
    public List<Product> products;
    /**
     * Built from the fetched products plus an "all" entry with id -1, and sorted by id. It stays
     * null until the first successful fetch, so the drop-down has no rows before then.
     */
    public List<ProductCategory> categories;

    public View.OnClickListener categoryClickListener;
    public boolean productsLoaded;

    public boolean searchMode = false;
    /**
     * -1 selects the "all" entry. The id is kept across refetches and applied to each newly built
     * adapter.
     */
    public int selectedCategoryId = -1;
    /**
     * Set when the product screen returns OK. If products are not loaded yet, the next
     * loadProducts does nothing and clears the flag; any loadProducts call clears it.
     */
    public boolean skipNextResume;
    /**
     * Suppresses screen tracking for exactly one resume, the one that follows opening the cart.
     */
    public boolean returningFromCart;

    @Override
    public String getScreenName() {
        return "Products V2";
    }

    @Override
    public boolean hasSideMenu() {
        return true;
    }

    @Override
    public void onCountryOrCurrencyChanged() {
        super.onCountryOrCurrencyChanged();
        // Only the flag changes here; the next onResume sees it false and fetches again for the
        // new country or currency.
        productsLoaded = false;
    }

    private void onProductSelected(Product product, String source) {
        AnalyticsDispatcher.trackProductAction(this, CartUtils.getProductType(getPioConfig(), product.getId()), "Product selected V2", source);
        // The config change is saved before the product screen opens, and the search mode is
        // closed afterwards so that coming back shows the grid.
        getPioConfig().setProductFromApp(null);
        saveConfigInBackground();
        Intent intent = new Intent();
        intent.putExtra("PRODUCT_ID", product.getId());
        ActivityNavigator.openProduct(this, intent);
        if (isSearchMode()) {
            setSearchMode(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onActivityResult runs before this activity's onResume, so both flags are already set
        // when that resume happens. CLEAR_TOP together with SINGLE_TOP brings an existing cart
        // instance in the task to the front instead of stacking a new one.
        if (requestCode == ActivityNavigator.REQUEST_CODE && resultCode == RESULT_OK) {
            skipNextResume = true;
            returningFromCart = true;
            Intent shoppingCart = new Intent(this, ActivityShoppingCart.class);
            shoppingCart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(shoppingCart);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes one layer per press, in this order: search, then the category drop-down,
        // then the screen itself.
        if (isSearchMode()) {
            setSearchMode(false);
        } else if (dropDownMenu.isShown()) {
            toggleCategoryDropDown(false);
        } else {
            super.onBackPressed();
        }
    }

    public void onClickClose(View view) {
        if (isSearchMode()) {
            setSearchMode(false);
        }
    }

    public void onClickDropDownMenu(View view) {
        toggleCategoryDropDown(!dropDownMenu.isShown());
    }

    public void onClickOutsideDropDownMenu(View view) {
        toggleCategoryDropDown(false);
    }

    public void onClickSearch(View view) {
        if (!isSearchMode()) {
            setSearchMode(true);
        }
    }

    @Override
    public void onClickShoppingCart(View view) {
        super.onClickShoppingCart(view);
        if (isSearchMode()) {
            setSearchMode(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products_v2);
        titleView = (TextView) findViewById(R.id.textview_screen_title);
        outsideDropDownMenu = findViewById(R.id.outside_drop_down_menu);
        dropDownMenu = (LinearLayout) findViewById(R.id.drop_down_menu);
        countryDropDown = (LinearLayout) findViewById(R.id.layout_country_drop_down);
        countryDropDownText = (TextView) findViewById(R.id.textview_country_drop_down);
        searchEditText = (EditText) findViewById(R.id.edittext_search);
        productsFetcher = new ProductsFetcher(this);

        // In the three-button bar style the back button is shown, and the app icon is set only
        // when the config gives a non-zero icon id and the layout has the logo view.
        if (getPioConfig().isThreeButtonsBarStyle()) {
            View navigateBack = findViewById(R.id.layout_back_button);
            navigateBack.setOnClickListener(this);
            navigateBack.setVisibility(View.VISIBLE);
            if (getPioConfig().getApplicationIconId() != 0) {
                ImageView iconImage = (ImageView) findViewById(R.id.imageview_top_left_logo);
                if (iconImage != null) {
                    iconImage.setImageResource(getPioConfig().getApplicationIconId());
                }
            }
        }

        if (getPioConfig().isSideMenuEnabled()) {
            View menuButton = findViewById(getPioConfig().isRightSideMenu() ? R.id.imageview_menu_right : R.id.imageview_menu);
            menuButton.setOnClickListener(this);
            menuButton.setVisibility(View.VISIBLE);
        }

        Integer titleVendorLogo = getPioConfig().getTitleBarVendorLogoOnScreen(Screen.PRODUCTS);
        if (titleVendorLogo != null) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, titleVendorLogo, 0);
        }

        boolean showSearch = !getPioConfig().isHideCategorySearchBar();
        // The country bar is shown only when the config lists the products screen. Its
        // clickability follows isChangeableCountry separately, whether or not the bar is visible.
        boolean showChangeCountry = ViewUtils.contains(getPioConfig().getScreensWithCountrySelection(), Screen.PRODUCTS);
        if (showChangeCountry) {
            updateCountryDropDown();
            countryDropDown.setVisibility(View.VISIBLE);
        } else {
            countryDropDown.setVisibility(View.GONE);
        }

        countryDropDown.setClickable(getPioConfig().isChangeableCountry());
        ViewUtils.setVisible(showSearch, new View[]{findViewById(R.id.layout_categories)});
        // The separator is shown when at least one of the two bars above it is visible.
        ViewUtils.setVisible(showSearch || showChangeCountry, new View[]{findViewById(R.id.separator_1)});

        searchListView = (ListView) findViewById(R.id.listview_product);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onProductSelected((Product) searchListView.getAdapter().getItem(position), "From search");
                // The text is cleared only when the list holds the search adapter; that clear
                // fires the text watcher, which filters again with an empty query.
                if (searchListView.getAdapter() instanceof ProductSearchAdapter) {
                    searchEditText.setText("");
                }
            }
        });

        productsGridView = (GridView) findViewById(R.id.gridview_product);
        productsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onProductSelected((Product) productsGridView.getAdapter().getItem(position), "From products list");
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit runs the search adapter's filter with the whole current text. While
                // the list holds any other adapter, or none, edits change nothing.
                if (searchListView.getAdapter() != null && searchListView.getAdapter() instanceof ProductSearchAdapter) {
                    ((ProductSearchAdapter) searchListView.getAdapter()).getFilter().filter(s);
                }
            }
        });

        categoryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the ProductCategory attached in toggleCategoryDropDown. Its id is
                // stored even when no adapter exists yet, so attachProductGridAdapter applies it
                // later.
                ProductCategory category = (ProductCategory) v.getTag();
                selectedCategoryId = category.getId();
                if (productAdapter != null) {
                    AnalyticsDispatcher.trackAction(ActivityProductsV2.this, "Category selected V2", category.getName(), "From categories dropdown");
                    productAdapter.setCategory(selectedCategoryId);
                }

                toggleCategoryDropDown(false);
                // The "all" entry restores the generic title; any other id is looked up in
                // categories to show that category's name.
                if (-1 == selectedCategoryId) {
                    titleView.setText(R.string.screen_title_products);
                } else {
                    titleView.setText(ProductCategory.findById(categories, selectedCategoryId).getName());
                }
            }
        };
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it and not the intent the
        // activity was created with.
        setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A batch still pending when the screen pauses is cancelled. Since productsLoaded is then
        // still false, the next resume fetches again.
        ViewUtils.cancelTask(fetchCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadProducts();
        // After the cart was opened from onActivityResult, the very next resume skips tracking and
        // clears the flag.
        if (returningFromCart) {
            returningFromCart = false;
        } else {
            trackScreen();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (productAdapter != null) {
            productAdapter.clearImage();
        }
    }

    private void toggleCategoryDropDown(boolean show) {
        if (show) {
            // Rows are rebuilt only when the child count differs from the category count. For
            // example, with four categories including "all", the first opening adds four rows and
            // later openings reuse them. After a refetch removeAllViews brings the count to 0,
            // which forces a rebuild.
            if (categories != null && dropDownMenu.getChildCount() != categories.size()) {
                for (int i = 0; i < categories.size(); i++) {
                    TextView category = new TextViewFontTitle(this);
                    category.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    category.setClickable(true);
                    // The first row gets no top padding; every other row gets 10 on all sides.
                    category.setPadding(10, i == 0 ? 0 : 10, 10, 10);
                    category.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    category.setTextColor(0xFF222222);
                    category.setBackgroundResource(R.drawable.bg_selector_white);
                    category.setOnClickListener(categoryClickListener);
                    category.setTag(categories.get(i));
                    category.setText(categories.get(i).getName());
                    dropDownMenu.addView(category);
                }
            }
            ViewUtils.showAnimated(this, this.dropDownMenu);
            // The full-screen outside view appears together with the menu, so a tap anywhere else
            // reaches onClickOutsideDropDownMenu and closes it.
            outsideDropDownMenu.setVisibility(View.VISIBLE);
        } else {
            ViewUtils.hideAnimated(this, this.dropDownMenu);
            outsideDropDownMenu.setVisibility(View.GONE);
        }
    }

    private void loadProducts() {
        if (productsLoaded) {
            skipNextResume = false;
            showProducts();
        } else if (skipNextResume) {
            skipNextResume = false;
        } else {
            ViewUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    showProgress();
                    ViewUtils.cancelTask(fetchCallback);
                    // If country and currency cannot be resolved, no batch is created; an error
                    // dialog is shown, but only while the activity is active.
                    if (!loadCountryAndCurrency()) {
                        hideProgress();
                        if (isActive()) {
                            DialogUtils.showApiErrorDialog(ActivityProductsV2.this);
                        }
                        return;
                    }
                    fetchCallback = new ApiBatch(ActivityProductsV2.this) {
                        @Override
                        public void onFinish() {
                            // When the batch yields no products, productsLoaded stays false, so
                            // the next resume tries again after the error dialog.
                            if (ViewUtils.isEmpty(products)) {
                                DialogUtils.showApiErrorDialog(ActivityProductsV2.this);
                                LOG.warn("Something was not fetched by batch API call.");
                                return;
                            }

                            LOG.info("Data fetched successfully.");
                            productsLoaded = true;
                            categories = CartUtils.collectCategories(products);
                            // This -1 entry matches the default selectedCategoryId, so "all" is
                            // selectable in the drop-down.
                            categories.add(new ProductCategory(-1, getResources().getString(R.string.all)));
                            ProductCategory.sortById(categories);
                            // With both views' adapters removed, setSearchMode and
                            // attachProductGridAdapter find none and build new ones over the new
                            // product list.
                            searchListView.setAdapter(null);
                            productsGridView.setAdapter(null);
                            // Adapters are dropped so they are rebuilt over the new product list
                            // in showProducts.
                            productAdapter = null;
                            // Old category rows are removed so that the next opening rebuilds them
                            // from the new categories.
                            dropDownMenu.removeAllViews();
                            showProducts();
                        }

                        @Override
                        public void onCancel() {
                            finish();
                        }
                    };


                    PrintApi.getAllProductsInBatch(fetchCallback, ActivityProductsV2.this, new ResponseCallback<ProductsResponse>() {
                        @Override
                        public void onResponse(ProductsResponse response) {
                            // The response handler only stores the filtered products; all further
                            // processing waits for the batch's onFinish.
                            products = CartUtils.filterAvailableProducts(response.getProducts(), getPioConfig());
                        }
                    });

                    fetchCallback.start();
                    hideProgress();
                }
            });
        }
    }

    private void showProducts() {
        updateCountryDropDown();
        // The current mode is applied again: in search mode the existing search adapter is kept
        // unless it was cleared by a refetch; otherwise the grid is attached.
        if (isSearchMode()) {
            setSearchMode(true);
        } else {
            showProductGrid();
        }

        ViewUtils.runInBackground(new ProductsReloader(this));
    }

    private void showProductGrid() {
        attachProductGridAdapter();
    }

    /**
     * Turning search on hides the category bar, installs a search adapter over the current
     * products if the list lacks one, swaps the grid for the list, closes the drop-down and opens
     * the keyboard. Turning it off reverses each step and returns to the grid.
     */
    private void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
        if (searchMode) {
            findViewById(R.id.relativelayout_product_categories_filter).setVisibility(View.GONE);
            if (searchListView.getAdapter() == null || !(searchListView.getAdapter() instanceof ProductSearchAdapter)) {
                searchListView.setAdapter(new ProductSearchAdapter(this, products, 0xFF222222));
                searchListView.setDividerHeight(2);
                ((ProductSearchAdapter) searchListView.getAdapter()).getFilter().filter("");
            }
            if (!searchListView.isShown()) {
                productsGridView.setVisibility(View.GONE);
                searchListView.setVisibility(View.VISIBLE);
            }

            searchEditText.setVisibility(View.VISIBLE);
            findViewById(R.id.imageview_close).setVisibility(View.VISIBLE);
            toggleCategoryDropDown(false);
            searchEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEditText, 0);
        } else {
            findViewById(R.id.relativelayout_product_categories_filter).setVisibility(View.VISIBLE);
            searchEditText.setVisibility(View.GONE);
            // Clearing the text fires the watcher, so a present search adapter is filtered again
            // with an empty query.
            searchEditText.setText("");
            findViewById(R.id.imageview_close).setVisibility(View.GONE);
            ViewUtils.hideKeyboard(this, new View[]{searchEditText});
            showProductGrid();
        }
    }

    private boolean isSearchMode() {
        return searchMode;
    }

    private void attachProductGridAdapter() {
        // && binds tighter than ||. The adapter is attached when the grid has none, when it holds
        // neither grid adapter type, or when the search list is showing; otherwise the grid is
        // already set up and nothing happens.
        if (productsGridView.getAdapter() == null
                || !(productsGridView.getAdapter() instanceof ProductImageAdapter)
                    && !(productsGridView.getAdapter() instanceof ProductTextAdapter)
                || searchListView.isShown()) {
            if (productAdapter == null) {
                // A non-blank product image URL selects the image adapter, otherwise the text
                // adapter. The choice is made only when productAdapter is null, so changing it
                // needs the cached adapter cleared.
                String productImageUrl = getPioConfig().getScreenProductImageUrl();
                productAdapter = StringUtils.isNotBlank(productImageUrl)
                        ? new ProductImageAdapter(this, products, getSelectedCurrency(), productsFetcher, productImageUrl)
                        : new ProductTextAdapter(this, products, getSelectedCurrency());
                productAdapter.setCategory(selectedCategoryId);
            }

            productsGridView.setAdapter(productAdapter);
            searchListView.setVisibility(View.GONE);
            productsGridView.setVisibility(View.VISIBLE);
        }
    }

    private void updateCountryDropDown() {
        // While no country is selected, the bar keeps whatever text it already had.
        if (getSelectedCountry() != null) {
            countryDropDownText.setText(getResources().getString(R.string.shipping_to_drop_down) + " "
                    + getSelectedCountry().getName().toUpperCase(Locale.getDefault()));
            // The drop-down arrow appears only when the country can be changed, matching the bar's
            // clickability set in onCreate.
            int resourceId = getPioConfig().isChangeableCountry() ? R.drawable.icon_spinner_arrow_down : 0;
            countryDropDownText.setCompoundDrawablesWithIntrinsicBounds(0, 0, resourceId, 0);
        }
    }
}
