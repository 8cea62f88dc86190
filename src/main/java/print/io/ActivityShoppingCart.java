/*
 * Runs the shopping cart screen. On each resume it loads country and currency in the background
 * and starts an ApiBatch; when the batch finishes it refreshes prices, then redraws the list
 * through CartItemAdapter and applies promo codes. Coupons are kept in two structures that must
 * stay in step: couponViews maps each code to its row inside couponsHolder. Codes typed but not
 * applied are saved in preferences for one day. priceEstimate holds the last estimate so rebuilt
 * coupon rows can show their status. Quantity changes and deletions reset or recompute the
 * discount. Back navigation picks its target from the coupon and delete modes, the intent extras
 * and the config.
 */
package print.io;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import print.io.beans.Product;
import print.io.beans.SavedCoupons;
import print.io.beans.cart.CartItem;
import print.io.beans.cart.ShoppingCart;
import print.io.beans.productvariants.Order;
import print.io.beans.productvariants.OrderItem;
import print.io.beans.productvariants.PriceInfo;
import print.io.beans.response.PriceEstimateResponse;
import print.io.beans.response.ProductsResponse;
import print.io.piopublic.AddMoreProductsButtonStrategy;
import print.io.piopublic.ProductType;
import print.io.piopublic.Screen;
import print.io.piopublic.ShoppingCartDeleteMode;
import print.io.view.TextViewNoOverlap;
import print.io.view.deletablelist.ShoppingCartItemView;

/** Shopping cart screen - {@link Screen#SHOPPING_CART}. */
public class ActivityShoppingCart extends ActivitySideMenu implements ShoppingCartItemView.ChangeQuantityListener {
    /**
     * Used by the batch in loadCartData to log a completed fetch.
     */
    public static final Logger logger = new Logger(ActivityShoppingCart.class);

    /**
     * Keyed by the exact typed coupon code, so "abc" and "ABC" are different entries. Its key set
     * is the list sent to applyPromoCodes from entry mode. validateCouponInput and addCouponView
     * use the keys to reject duplicates.
     */
    public HashMap<String, View> couponViews = new HashMap<>();

    /**
     * True while delete mode is on. onBackPressed checks it to leave delete mode instead of
     * navigating. removeCartItem resets only this flag when the cart becomes empty.
     */
    public boolean removeMode;
    /**
     * Only one batch is meant to run at a time. It is cancelled on pause and again before
     * loadCartData starts a new one.
     */
    public ApiBatch pendingTask;

    public ViewGroup couponsHolder;

    /**
     * Created on the first refreshCartView call and stays null until then, which is why several
     * callers check it first.
     */
    public CartItemAdapter adapter;

    public View layoutTotalPrice;

    public ListView listView;
    public View viewAddMoreProducts;

    public TextViewNoOverlap textPrice;
    public TextView textPromoCode;
    public TextView textDiscount;
    public TextView buttonCheckout;

    public TextView buttonRemoveItem;
    public TextView buttonRemoveItemCancel;
    public View viewAddMoreProductsNav;
    public TextView textScreenTitle;

    /**
     * The remove view's tag holds the coupon code, set in addCouponView. The row is removed from
     * both the map and the holder first. Prices are requested again only when the code was in the
     * cart's applied list. If the remaining list is empty, applyPromoCodes clears all coupons.
     */
    public View.OnClickListener removeCouponListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String coupon = v.getTag().toString();

            View couponView = couponViews.remove(coupon);
            ((ViewGroup) findViewById(R.id.viewgroup_coupons_holder)).removeView(couponView);

            // A code that was only typed or saved, and never applied, is dropped without any price
            // request.
            if (getShoppingCart().getCouponCodes() != null && getShoppingCart().getCouponCodes().remove(coupon)) {
                applyPromoCodes(false, getShoppingCart().getCouponCodes());
            }
        }
    };

    /**
     * Kept in a field so the retry button in the error dialog can pass the same callback to
     * Dialogs.refreshPrices again.
     */
    public SideMenuListener.Callback refreshListener;
    /**
     * Last price estimate response. restoreCoupons uses it to paint status icons on rows it has
     * just rebuilt.
     */
    public PriceEstimateResponse priceEstimate;

    @Override
    public String getScreenName() {
        return "Shopping Cart";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Binds the views and decides where the add-more-products entry lives. Data loading is
        // left to onResume.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shopping_cart);

        textScreenTitle = findViewById(R.id.textview_screen_title);
        final Integer vendorLogo = getPioConfig().getTitleBarVendorLogoOnScreen(Screen.SHOPPING_CART);
        if (vendorLogo != null) {
            // The vendor logo is drawn as the right-hand compound drawable of the title, and only
            // when the config supplies one for this screen.
            textScreenTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, vendorLogo, 0);
        }
        if (getPioConfig().isShownCheckoutProgress()) {
            ViewUtils.setupCheckoutProgress(this, R.id.view_dummy_title_separator, 1, 5);
        }

        couponsHolder = findViewById(R.id.viewgroup_coupons_holder);
        layoutTotalPrice = findViewById(R.id.layout_total_price);
        viewAddMoreProductsNav = findViewById(R.id.textview_add_more_products_nav);
        listView = findViewById(R.id.listview_shopping_cart);
        buttonCheckout = findViewById(R.id.button_checkout);
        buttonRemoveItem = findViewById(R.id.button_remove_item);
        buttonRemoveItemCancel = findViewById(R.id.button_remove_item_cancel);
        textPromoCode = findViewById(R.id.textview_promo_code);
        textPrice = findViewById(R.id.textview_price);
        textDiscount = findViewById(R.id.textview_discount);

        // In HIDDEN delete mode the user enters delete mode through this button. In VISIBLE mode,
        // each row shows its own cross instead (see the adapter setup in refreshCartView).
        if (getPioConfig().getShoppingCartDeleteMode() == ShoppingCartDeleteMode.HIDDEN) {
            ViewUtils.setVisible(true, buttonRemoveItem);
        }

        if (getPioConfig().isShownAddMoreProductsInShoppingCart()) {
            // The view is inflated against the list without attaching it, so it can be added or
            // removed later as a list footer.
            viewAddMoreProducts = layoutInflater.inflate(R.layout.item_add_more_products, listView, false);
            viewAddMoreProducts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addMoreProducts(v);
                }
            });

            // When the nav-bar option is also on, the footer is not added here. refreshCartView
            // chooses between the footer and the nav button after layout.
            if (!getPioConfig().isShowAddMoreProductsInNavigationBar()) {
                listView.addFooterView(viewAddMoreProducts);
            }
        }

        if (getPioConfig().isHideStatusBar()) {
            StatusBarUtils.hide(this);
        }

        buttonRemoveItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRemoveItem(v);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the batch so its onFinish or onCancel does not run while the screen is paused.
        ViewUtils.cancelTask(pendingTask);
    }

    @Override
    public void onResume() {
        super.onResume();

        Dialogs.cancelPendingUpload();

        // Reloads on every resume, so returning from another screen shows fresh prices.
        loadCartData();

        ViewUtils.refreshWindow(this);

        // The label is set from the cart's current codes before any price response arrives.
        // updateCouponUi applies the same rule later.
        if (ViewUtils.isNotEmpty(getShoppingCart().getCouponCodes())) {
            textPromoCode.setText(R.string.coupon_savings_short);
            textDiscount.setVisibility(View.VISIBLE);
        } else {
            textPromoCode.setText(R.string.promo_code);
            textDiscount.setVisibility(View.GONE);
        }

        trackScreen();
    }

    private void loadCartData() {
        // The whole load runs off the main thread. The progress indicator covers only the setup up
        // to the batch start; the batch then continues on its own.
        ViewUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                showProgress();

                // Cancels any earlier batch so that two quick resumes cannot leave two batches
                // running.
                ViewUtils.cancelTask(pendingTask);
                // Without a country and currency no prices can be shown. The error dialog is shown
                // only if the activity is still active, and the load stops there.
                if (!loadCountryAndCurrency()) {
                    hideProgress();

                    if (isActive()) {
                        DialogUtils.showApiErrorDialog(ActivityShoppingCart.this);
                    }
                    return;
                }

                // On success the prices are refreshed. If the batch is cancelled, the screen
                // closes.
                pendingTask = new ApiBatch(ActivityShoppingCart.this) {
                    @Override
                    public void onFinish() {
                        logger.info("Data fetched successfully.");

                        refreshCartPrices();
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                };
                pendingTask.start();

                hideProgress();
            }
        });
    }

    private void refreshCartPrices() {
        // The indicator is hidden inside the callback, once the price result is handled.
        showProgress();

        Dialogs.refreshPrices(this, refreshListener = new SideMenuListener.Callback() {
            @Override
            public void onResult(final boolean connectionError, final boolean pricesError, final boolean missingItems) {
                // Defers all UI work until the activity is resumed, so a result that arrives while
                // paused is applied when the user returns.
                runWhenResumed(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();

                        String error = null;
                        // A connection error takes precedence over a prices error. Items removed
                        // on the server side are reported with a toast and are not treated as an
                        // error.
                        if (connectionError) {
                            error = getString(R.string.internet_connection_error);
                        } else if (pricesError) {
                            error = getString(R.string.error_getting_shopping_cart_items_prices);
                        } else {
                            if (missingItems) {
                                Toast.makeText(ActivityShoppingCart.this,
                                        R.string.error_some_items_were_removed_from_shopping_cart,
                                        Toast.LENGTH_LONG)
                                        .show();
                            }

                            refreshCartView();
                            // After a successful refresh the product list is also reloaded in the
                            // background.
                            ViewUtils.runInBackground(new ProductsReloader(ActivityShoppingCart.this));
                        }

                        if (StringUtils.isNotEmpty(error)) {
                            // Retry reuses the same callback, so a later success runs this same
                            // handler. Cancel closes the screen.
                            DialogUtils.showErrorDialog(ActivityShoppingCart.this, error, new CartRefreshCallback.Listener() {
                                @Override
                                public void onRetry() {
                                    showProgress();
                                    Dialogs.refreshPrices(ActivityShoppingCart.this, refreshListener);
                                }

                                @Override
                                public void onCancel() {
                                    finish();
                                }
                            });
                            return;
                        }

                        // Codes set in the config take precedence over the cart's own codes. For
                        // example, config ["A"] and cart ["B"] applies ["A"]. An empty config
                        // applies the cart's codes. If both are empty, applyPromoCodes clears the
                        // coupons.
                        final List<String> codes = getShoppingCart().getCouponCodes();
                        final List<String> finalCodes;
                        if (ViewUtils.isNotEmpty(getPioConfig().getPromoCodes())) {
                            finalCodes = getPioConfig().getPromoCodes();
                        } else {
                            finalCodes = codes;
                        }
                        applyPromoCodes(false, finalCodes);
                    }
                });
            }
        });

        // Shows the cached total immediately while the refresh is still pending.
        setTotalPrice(getShoppingCart().getTotalWithDiscount());
    }

    /**
     * Refreshes the UI of this cart.
     */
    private void refreshCartView() {
        // With both options on, the choice between the nav button and the footer can only be made
        // once the rows have been measured.
        if (getPioConfig().isShowAddMoreProductsInNavigationBar()) {
            if (getPioConfig().isShownAddMoreProductsInShoppingCart()) {
                listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself, because each refresh registers a new one.
                        ViewUtils.removeOnGlobalLayoutListener(listView, this);

                        // Show the navigation button only when the items reach the total price layout
                        boolean visible = false;
                        if (adapter.getCount() > 0) {
                            final View child = listView.getChildAt(0);
                            if (child != null) {
                                final int itemHeight = child.getHeight();
                                // Assumes every row is as tall as the first visible child and
                                // reserves room for one extra row. For example, 200px rows, 3
                                // children and 1 footer give 200*(3+1-1)=600. With a list top of
                                // 100 and a total-price top of 650, the sum 700 exceeds 650, so
                                // the nav button is shown.
                                final int totalItemsHeight = itemHeight * (listView.getChildCount() + 1 - listView
                                        .getFooterViewsCount());
                                visible = listView.getTop() + totalItemsHeight > layoutTotalPrice.getTop();
                            }
                        }

                        if (visible) {
                            ViewUtils.setVisible(true, viewAddMoreProductsNav);

                            listView.removeFooterView(viewAddMoreProducts);
                        } else {
                            // The footer is re-added only if it exists and is not already present.
                            // Setting the adapter again makes the list show a footer that was
                            // added after the adapter.
                            if (viewAddMoreProducts != null && listView.getFooterViewsCount() == 0) {
                                listView.addFooterView(viewAddMoreProducts);
                                listView.setAdapter(adapter);
                            }

                            ViewUtils.setVisible(false, viewAddMoreProductsNav);
                        }
                    }
                });
            } else {
                ViewUtils.setVisible(true, viewAddMoreProductsNav);
            }
        }

        final ShoppingCart shoppingCart = getShoppingCart();
        // The delete-cross flag is fixed when the adapter is created. Later refreshes pass only
        // the new cart, currency and country.
        if (adapter == null) {
            final boolean shouldShowCross = getPioConfig().getShoppingCartDeleteMode() == ShoppingCartDeleteMode.VISIBLE;
            adapter = new CartItemAdapter(ActivityShoppingCart.this, this, shoppingCart, getSelectedCurrency(), getSelectedCountry(),
                    shouldShowCross);
            listView.setAdapter(adapter);
        } else {
            adapter.updateCart(shoppingCart, getSelectedCurrency(), getSelectedCountry());
        }

        final View textCheckoutProgress = findViewById(R.id.textview_checkout_progress);
        // An empty cart hides the coupon areas and all action buttons. It also forces the discount
        // to zero, so no stale saving is subtracted from a zero total.
        if (shoppingCart.getItems().isEmpty()) {
            findViewById(R.id.layout_subtotal).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_promo_code).setVisibility(View.GONE);
            findViewById(R.id.layout_coupon_entry).setVisibility(View.GONE);

            // Hide the checkout and remove item buttons
            ViewUtils.setVisible(false, buttonCheckout, buttonRemoveItem, buttonRemoveItemCancel);
            // Make sure the discount is always cleared if cart is empty
            shoppingCart.setDiscountAmount(0.0);
            ViewUtils.setVisible(false, textCheckoutProgress);
        } else {
            ViewUtils.setVisible(true, textCheckoutProgress);
        }
        // Refresh the total price every time.
        setTotalPrice(shoppingCart.getTotalWithDiscount());
    }

    private void setTotalPrice(double total) {
        // The size is reset to the large dimension on every call, so each new value starts from
        // the same size before applyFittingSize runs.
        final float textSize = getResources().getDimension(R.dimen.text_size_large);
        textPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textPrice.setText(FormatUtils.formatCurrency(getSelectedCurrency(), total));
        textPrice.applyFittingSize();
    }

    private void updateCouponStatus(List<PriceEstimateResponse.CouponData> coupons) {
        // Codes are matched by their exact string. Codes in the response that have no row on
        // screen are skipped.
        for (PriceEstimateResponse.CouponData coupon : coupons) {
            final View parent = couponViews.get(coupon.getCouponInfo().getCouponCode());
            if (parent != null) {
                final ImageView imageView = parent.findViewById(R.id.view_status);
                imageView.setImageResource(coupon
                        .isApplied() ? R.drawable.icon_coupon_applied : R.drawable.icon_coupon_not_applied);
            }
        }
    }

    /**
     * Toggle between coupons view mode and coupon input mode.
     *
     * @param showEntry {@code true} to show coupon input
     */
    private void toggleCouponEntry(boolean showEntry) {
        // Entry mode hides the promo label, the subtotal and the bottom buttons, and shows the
        // input and preview. Leaving entry mode does the reverse.
        ViewUtils.setVisible(!showEntry, findViewById(R.id.layout_promo_code), findViewById(R.id.layout_subtotal),
                findViewById(R.id.layout_bottom_buttons_group));
        ViewUtils.setVisible(showEntry, findViewById(R.id.layout_coupon_entry), findViewById(R.id.view_coupons_preview));

        if (showEntry) {
            // Clear input
            ((EditText) findViewById(R.id.edittext_coupon)).getText().clear();

            // Restore applied coupon codes
            restoreCoupons();
        } else {
            // On leaving entry mode, rows whose codes are not applied to the cart are saved with a
            // timestamp so restoreCoupons can show them again. For example, rows A, B and C with
            // cart codes [B] save [A, C].
            final List<String> coupons = new ArrayList<>(couponViews.keySet());
            if (getShoppingCart().getCouponCodes() != null) {
                coupons.removeAll(getShoppingCart().getCouponCodes());
            }

            if (coupons.isEmpty()) {
                // Storing null removes any previously saved list once nothing is left unapplied.
                getPreferences().edit().putString("SAVED_COUPONS_DATA", null).apply();
            } else {
                // A stored object is reused when it parses. If parsing fails or nothing is stored,
                // a new one is created.
                SavedCoupons savedCoupons = SavedCoupons.fromJsonStr(getPreferences().getString("SAVED_COUPONS_DATA", null));
                if (savedCoupons == null) {
                    savedCoupons = new SavedCoupons();
                }

                savedCoupons.setCoupons(coupons);
                savedCoupons.setSavedTime(System.currentTimeMillis());

                getPreferences().edit().putString("SAVED_COUPONS_DATA", savedCoupons.toJsonStr()).apply();
            }
        }
    }

    private void updateCouponUi() {
        // Shows the savings label and the discount line only when the cart has codes, then updates
        // the total.
        if (ViewUtils.isNotEmpty(getShoppingCart().getCouponCodes())) {
            textPromoCode.setText(R.string.coupon_savings_short);
            textDiscount.setVisibility(View.VISIBLE);
        } else {
            textPromoCode.setText(R.string.promo_code);
            textDiscount.setVisibility(View.GONE);
        }

        setTotalPrice(getShoppingCart().getTotalWithDiscount());
    }

    private void openChooseShippingAddress() {
        final Intent i = new Intent(this, ActivityChooseShippingAddress.class);
        startActivity(i);
        // Uses the forward slide animation, matching the other forward navigation on this screen.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Returns true only when a non-empty code not yet present was added as a row, which also
     * clears the field. With showError false, a failure returns false without a toast. Duplicate
     * checks compare the exact string.
     */
    private boolean validateCouponInput(boolean showError) {
        final EditText editText = findViewById(R.id.edittext_coupon);
        final String coupon = editText.getText().toString();

        int messageId = 0;

        if (StringUtils.isNotEmpty(coupon)) {
            if (!couponViews.containsKey(coupon)) {
                editText.getText().clear();

                // Scrolling waits for the next layout so the new row's height is included. The
                // listener removes itself after one pass.
                couponsHolder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewUtils.removeOnGlobalLayoutListener(couponsHolder, this);

                        final ScrollView scrollView = findViewById(R.id.scrollview_coupons_holder);
                        scrollView.smoothScrollTo(0, scrollView.getBottom());
                    }
                });

                addCouponView(coupon);

                return true;
            } else {
                if (!showError) return false;

                // Pressing apply with a code that already has a row only shows this toast. No
                // prices are requested.
                messageId = R.string.toast_coupon_already_added;
            }
        } else {
            if (!showError) return false;

            messageId = R.string.toast_coupon_is_empty;
        }

        if (messageId != 0)
            Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();

        return false;
    }

    private void addCouponView(String coupon) {
        // Does nothing for a code that already has a row, so callers may pass duplicates. The map
        // entry is written after the view is added, which keeps the map and the holder in step.
        if (!couponViews.containsKey(coupon)) {
            final View view = layoutInflater.inflate(R.layout.item_coupon_code, couponsHolder, false);

            final View viewRemove = view.findViewById(R.id.view_remove);
            viewRemove.setOnClickListener(removeCouponListener);
            viewRemove.setTag(coupon);

            final TextView textView = view.findViewById(R.id.textview_coupon);
            textView.setText(coupon);

            couponsHolder.addView(view);

            couponViews.put(coupon, view);
        }
    }

    /**
     * Manually adds coupon views based on {@link #getShoppingCart()} coupon codes or previously saved coupon codes.
     * Adds existing coupons to cache.
     */
    private void restoreCoupons() {
        // Clears both the holder and the map together so they stay in step.
        couponsHolder.removeAllViews();
        couponViews.clear();

        List<String> codes = getShoppingCart().getCouponCodes();
        if (ViewUtils.isNotEmpty(codes)) {
            ViewUtils.removeNulls(codes);

            // Sort them
            final ArrayList<String> clonedCodes = new ArrayList<>(codes);
            Collections.sort(clonedCodes);

            for (String clonedCode : clonedCodes) {
                addCouponView(clonedCode);
            }
        }

        // One day in milliseconds, 86,400,000.
        final long ONE_DAY = 1000L * 60 * 60 * 24;
        SharedPreferences.Editor prefsEditor;

        SavedCoupons savedCoupons = SavedCoupons.fromJsonStr(getPreferences().getString("SAVED_COUPONS_DATA", null));
        // Saved coupons expire after one day
        if (savedCoupons == null || !ViewUtils.isNotEmpty(savedCoupons.getCoupons()) || savedCoupons.getSavedTime() + ONE_DAY <= System.currentTimeMillis()) {
            prefsEditor = getPreferences().edit().putString("SAVED_COUPONS_DATA", null);
        } else {
            // Make sure coupons don't appear twice if they are already applied
            if (codes == null) {
                codes = new ArrayList<>(0);
            }

            // Saved codes already applied in the cart are dropped from the saved list. The pruned
            // list is then written back, so later calls see no duplicates.
            for (Iterator<String> iterator = savedCoupons.getCoupons().iterator(); iterator.hasNext(); ) {
                final String savedCoupon = iterator.next();
                if (!codes.contains(savedCoupon)) {
                    addCouponView(savedCoupon);
                } else {
                    iterator.remove();
                }
            }

            prefsEditor = getPreferences().edit().putString("SAVED_COUPONS_DATA", savedCoupons.toJsonStr());
        }
        prefsEditor.apply();

        // The rows were just recreated, so their status icons are painted again from the last
        // estimate.
        if (priceEstimate != null) {
            // Show the status of the coupons from the last price estimate
            updateCouponStatus(priceEstimate.getCoupons());
        }
    }

    /**
     * Apply the specified coupons. Recalculates the order price and updates the UI accordingly.
     *
     * @param showToast whether to show toast messages
     * @param coupons   the coupon codes to apply
     */
    private void applyPromoCodes(final boolean showToast, final List<String> coupons) {
        // Null entries are removed before the empty check, so a list holding only nulls counts as
        // empty.
        ViewUtils.removeNulls(coupons);

        // An empty list removes the coupons from the cart and the config, and refreshes the label
        // and total. With showToast it prompts the user to enter a code.
        if (ViewUtils.isEmpty(coupons)) {
            getShoppingCart().removeCoupons();
            checkCartChanged();
            // Clear the configured promo codes
            getPioConfig().setPromoCodes(null);
            saveConfigInBackground();

            updateCouponUi();

            if (showToast) {
                DialogUtils.showConfirmDialog(this, getString(R.string.enter_promo_code));
            }
        } else {
            // Save the coupons in the config
            getPioConfig().setPromoCodes(coupons);
            saveConfigInBackground();

            if (getShoppingCart().getItems().size() > 0) {
                final List<CartItem> cartItems = getShoppingCart().getItems();

                // One order item is built per cart line, with the SKU, quantity, names and price
                // taken from that line.
                final ArrayList<OrderItem> orderItems = new ArrayList<>(cartItems.size());
                for (CartItem item : cartItems) {
                    orderItems.add(
                            new OrderItem(item.getProductVariant().getSku(), item.getQuantity(), item.getProductName(),
                                    item.getTemplateName(), item.getPrice(), 1));
                }

                // The estimate uses the selected country and currency and the config's
                // order-testing flag.
                final Order order = Order.createOrder(orderItems, coupons,
                        getSelectedCountry().getCode(), getSelectedCurrency().getCode(), getPioConfig().isOrderTesting());

                PrintApi.getPriceEstimate(order, this, new ResponseCallback<PriceEstimateResponse>() {
                    @Override
                    public void onResponse(final PriceEstimateResponse response) {
                        priceEstimate = response;

                        // Success needs no error and at least one coupon applied. If
                        // totalCouponSaving is null, the discount stays 0 and the shown price is
                        // the currency format filled with 0.
                        if (!response.isHadError() && response.isHadCouponApply()) {
                            final PriceInfo priceInfo = response.getTotalCouponSaving();
                            double discount = 0.0d;
                            String couponFormat = getSelectedCurrency().getFormat();
                            String couponFormattedPrice = FormatUtils.fillTemplate(couponFormat, 0.0f);
                            if (priceInfo != null) {
                                discount = priceInfo.getPrice();
                                couponFormat = priceInfo.getCurrencyFormat();
                                couponFormattedPrice = priceInfo.getFormattedPrice();
                            }

                            getShoppingCart().setDiscountAmount(discount);
                            getShoppingCart().setCouponCodes(coupons);
                            checkCartChanged();

                            updateCouponUi();
                            textPromoCode.setText(R.string.coupon_savings_short);
                            final double total = getShoppingCart().getTotalWithDiscount();
                            // If the discounted total is 0, display the order total as the discount
                            textDiscount.setText("-" + FormatUtils.fillTemplate(couponFormat, total == 0 ? getShoppingCart().getTotal() : discount));
                            textDiscount.setVisibility(View.VISIBLE);

                            setTotalPrice(getShoppingCart().getTotalWithDiscount());

                            if (showToast) {
                                DialogUtils.showConfirmDialog(ActivityShoppingCart.this,
                                        getString(R.string.coupon_applied, couponFormattedPrice));
                            }

                            AnalyticsDispatcher.trackCoupons(ActivityShoppingCart.this, coupons);
                        } else {
                            // On failure the codes are still stored in the cart, with a zero
                            // discount, so later quantity changes or removals retry them.
                            getShoppingCart().setDiscountAmount(0.0d);
                            getShoppingCart().setCouponCodes(coupons);
                            checkCartChanged();

                            // Set the discount value to 0
                            textDiscount.setText("-" + FormatUtils.formatCurrency(getSelectedCurrency(), 0.0f));
                            textDiscount.setVisibility(View.VISIBLE);
                            textPromoCode.setText(R.string.coupon_savings_short);

                            updateCouponUi();

                            if (showToast) {
                                String message = null;
                                // A request error reports an invalid coupon and takes precedence
                                // over the not-applied message.
                                if (response.isHadError()) {
                                    message = getString(R.string.invalid_coupon);
                                } else if (!response.isHadCouponApply()) {
                                    message = getString(R.string.coupon_not_applied);
                                }

                                if (message != null) {
                                    DialogUtils.showConfirmDialog(ActivityShoppingCart.this, message);
                                }
                            }
                        }

                        // The cart's discount and codes changed, so the rows are redrawn.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                        // Status icons are updated on both the success and the failure path.
                        updateCouponStatus(response.getCoupons());
                    }
                });
            }
        }
    }

    @Override
    public void changeQuantity(final CartItem item, final int newValue,
                               final ShoppingCartItemView.RefreshListener callback) {
        // Any positive value sets the quantity and clears the discount, because the old discount
        // no longer matches the new total. Coupons are re-applied only when the quantity actually
        // changed: 2 to 3 sends a request, 2 to 2 does not. Zero asks for confirmation, and
        // negative values are ignored.
        if (newValue > 0) {
            final boolean recalculatePrices = item.getQuantity() != newValue;
            final ShoppingCart shoppingCart = getShoppingCart();

            shoppingCart.setDiscountAmount(0.0d);
            item.setQuantity(newValue);
            checkCartChanged();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            setTotalPrice(shoppingCart.getTotalWithDiscount());

            if (ViewUtils.isNotEmpty(getShoppingCart().getCouponCodes()) && recalculatePrices) {
                applyPromoCodes(false, getShoppingCart().getCouponCodes());
            }
        } else if (newValue == 0) {
            DialogUtils.showMessageDialog(this, getString(R.string.delete_item_shopping_cart), new ConfirmDialogFragment.Listener() {
                @Override
                public void onResult(StyledDialogFragment dialog, boolean confirm) {
                    if (confirm) {
                        removeCartItem(item);
                    } else {
                        // A declined deletion calls back to the row so it restores its displayed
                        // quantity.
                        callback.refresh();
                    }
                }
            });
        }
    }

    private void removeCartItem(CartItem cartItem) {
        // Locks on the cart object so this sequence does not interleave with other code that
        // synchronizes on the same cart.
        synchronized (getShoppingCart()) {
            getShoppingCart().removeItem(cartItem);
            checkCartChanged();
            refreshCartView();
            // Disable delete mode
            if (getShoppingCart().getItems().isEmpty()) {
                removeMode = false;
            }

            // After the local removal, a background task refreshes the cart. Coupons are then
            // re-applied against the remaining items.
            ViewUtils.runInBackground(new CartRefreshTask(this));

            if (ViewUtils.isNotEmpty(getShoppingCart().getCouponCodes())) {
                applyPromoCodes(false, getShoppingCart().getCouponCodes());
            }
        }
    }

    private void setRemoveMode(boolean removeMode) {
        // Delete mode shows only the cancel button and hides the remove and checkout buttons.
        // Leaving it reverses this.
        this.removeMode = removeMode;

        ViewUtils.setVisible(removeMode, buttonRemoveItemCancel);
        ViewUtils.setVisible(!removeMode, buttonRemoveItem, buttonCheckout);
    }

    private void openProductDetails(final int cartItemPos) {
        // The cart item is looked up by position only when the product list arrives, so the
        // position must still be valid at that time.
        PrintApi.getAllProducts(this, new ResponseCallback<ProductsResponse>() {
            @Override
            public void onResponse(ProductsResponse response) {
                final CartItem cartItem = getShoppingCart().getItems().get(cartItemPos);
                final int productId = cartItem.getProductId();
                // If the product is not among the loaded products, show a message and return
                final Product product = Product.findById(response.getProducts(), productId);
                if (product == null) {
                    DialogUtils.showConfirmDialog(ActivityShoppingCart.this, getString(R.string.product_not_supported));
                    return;
                }

                final ProductType type = CartUtils.getProductType(getPioConfig(), productId);
                final Intent i;
                // Customizable products go to ActivityCustomizeProduct for cart product type 1 and
                // to ActivityCustomizeList otherwise. Other products go to the details screen for
                // their type, in the configured version.
                if (CartUtils.isCustomizable(type)) {
                    // Open customizable product details
                    if (cartItem.getProductType() == 1) {
                        // Open ActivityCustomizeProduct only for product type 1
                        i = new Intent(ActivityShoppingCart.this, ActivityCustomizeProduct.class);
                    } else {
                        i = new Intent(ActivityShoppingCart.this, ActivityCustomizeList.class);
                    }
                } else {
                    final Screen screen = CartUtils.getScreen(type);
                    // Open non-customizable product details
                    i = new Intent(ActivityShoppingCart.this,
                            screen.getScreenClass(getPioConfig().getProductDetailsScreenVersion()));
                }

                // The opened screen receives only the position and must read the item from the
                // cart itself.
                i.putExtra("CART_ITEM_POSITION", cartItemPos);
                startActivity(i);

                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Checks run in priority order: close coupon entry, leave delete mode, close the widget,
        // return to the referring class, the configured back screen, the host app, then the
        // default back.
        if (findViewById(R.id.layout_coupon_entry).isShown()) {
            onClickPromoCodeCancel(null);
        } else if (removeMode) {
            onClickRemoveItemCancel(null);
        } else {
            if (getPioConfig().isCloseWidgetFromShoppingCart()) {
                ActivityNavigator.closeWidget((Context) this);
                return;
            }

            if (getIntent().hasExtra("REFERRAL")) {
                try {
                    // The extra holds a class name. If it cannot be loaded or started, the
                    // exception is swallowed and the later checks run.
                    final Class refClass = Class.forName(getIntent().getStringExtra("REFERRAL"));
                    final Intent intent = new Intent(this, refClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    return;
                } catch (Exception ignored) {
                }
            }

            if (getPioConfig().getJumpToScreen() == Screen.SHOPPING_CART) {
                // Navigate to a custom screen when back pressed
                if (getPioConfig().getNavigateBackScreen() != null && isDirectJump()) {
                    final Intent i = new Intent(this,
                            getPioConfig().getNavigateBackScreen()
                                    .getScreenClass(getPioConfig().getProductsScreenVersion()));
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("CLOSE_SIDE_MENU", true);
                    i.putExtra("CLEAN_START", true);
                    startActivity(i);
                    // Add slide animation
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    finish();
                } else {
                    super.onBackPressed();
                    // Add slide animation
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            } else {
                // Any product id other than -1 returns to the host app instead of the previous
                // screen.
                if (getPioConfig().getProductIdFromApp() != -1) {
                    ActivityNavigator.exitToHostApp(this);
                    finish();
                } else {
                    super.onBackPressed();
                    // Add slide animation
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            }
        }
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    public void onClickApplyCoupon(View view) {
        // A new code must first be added as a row. An empty field or a duplicate stops here with a
        // toast, without applying anything.
        if (!validateCouponInput(true)) return;

        ViewUtils.hideKeyboard(this, findViewById(R.id.edittext_coupon));

        final List<String> coupons = new ArrayList<>(couponViews.keySet());
        ViewUtils.removeNulls(coupons);

        if (ViewUtils.isNotEmpty(coupons)) {
            // Every row's code is applied, including saved codes not yet applied, and a toast
            // reports the result.
            applyPromoCodes(true, new ArrayList<>(couponViews.keySet()));
        } else {
            Toast.makeText(this, R.string.enter_promo_code, Toast.LENGTH_SHORT).show();
        }

        trackEvent("Apply coupon(s)");
    }

    public void onClickCheckout(View view) {
        // An empty cart only shows a toast and never opens the address screen.
        if (getShoppingCart().getItems().size() > 0) {
            openChooseShippingAddress();
        } else {
            Toast.makeText(getApplicationContext(), R.string.shopping_cart_empty, Toast.LENGTH_SHORT).show();
        }
    }

    public void onClickPromoCode(View view) {
        toggleCouponEntry(true);
    }

    public void onClickPromoCodeCancel(View view) {
        // Leaving entry mode saves the unapplied codes. The label and total are then refreshed
        // from the cart.
        toggleCouponEntry(false);
        // Refresh the coupon label and the total price
        updateCouponUi();

        ViewUtils.hideKeyboard(this, findViewById(R.id.edittext_coupon));
    }

    public void onClickRemoveItem(View view) {
        // The adapter is only told to switch mode if it already exists.
        setRemoveMode(true);

        if (adapter != null) adapter.enableDeleteMode();
    }

    public void onClickRemoveItemCancel(View view) {
        setRemoveMode(false);

        if (adapter != null) adapter.disableDeleteMode();
    }

    @Override
    public void onDelete(final CartItem item) {
        // Asks for confirmation; the item is removed and analytics recorded only when the user
        // confirms.
        DialogUtils.showMessageDialog(this, getString(R.string.delete_item_shopping_cart), new ConfirmDialogFragment.Listener() {
            @Override
            public void onResult(StyledDialogFragment dialog, boolean confirm) {
                if (confirm) {
                    removeCartItem(item);

                    trackEvent("Remove Cart Item");
                    AnalyticsDispatcher.trackProductAction(ActivityShoppingCart.this,
                            CartUtils.getProductType(getPioConfig(), item.getProductId()), "Product deleted from cart", null);
                }
            }
        });
    }

    public void addMoreProducts(View view) {
        // The host-activity strategy needs a configured activity name and throws without one. The
        // other strategy opens the products screen in the configured version and closes the cart.
        if (getPioConfig()
                .getAddMoreProductsButtonStrategy() == AddMoreProductsButtonStrategy.RETURN_TO_HOST_ACTIVITY) {
            final String hostApp = getPioConfig().getHostAppActivity();
            if (StringUtils.isNotEmpty(hostApp)) {
                final ActivityInfo activity = ViewUtils.getActivityInfo(this, hostApp);
                final Intent intent = new Intent();
                // The component is built from the package and class of the resolved activity info
                // for the configured name.
                intent.setComponent(new ComponentName(activity.packageName, activity.name));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                throw new RuntimeException(
                        "HostAppActivity not set. Set host app activity using PIOConfig.setHostAppActivity().");
            }
        } else {
            final Intent i = new Intent(this, ActivityNavigator.getActivityClass(getPioConfig().getProductsScreenVersion()));
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("CLOSE_SIDE_MENU", true);
            i.putExtra("CLEAN_START", true);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }

        trackEvent("Add More Products");
    }

    @Override
    public void onContentClick(CartItem item) {
        // Open the corresponding activity
        openProductDetails(getShoppingCart().getItems().indexOf(item));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only this request code with RESULT_OK passes OK on to the caller and closes the cart.
        if (requestCode == 49154 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
