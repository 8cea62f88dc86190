/*
 * Shows a checkout screen that splits the shopping cart into shipments, lets the user pick a
 * shipping method for each shipment or drop a shipment, and shows item, shipping, tax, coupon and
 * total amounts before moving on to payment. On resume it fetches shipping prices and then a price
 * estimate in one batch, and when the batch finishes it builds the shipment views from the
 * returned ship items. Each shipment view is tied to a ShipmentGroup that holds its cart items,
 * its order items and its index in shipItems. Every change of method or removal of a shipment
 * flows back through updateOrderTotals. orderItems is built in onCreate in cart order and must
 * stay index-aligned with the cart items.
 */
package print.io;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import print.io.beans.Currency;
import print.io.beans.ShipInfo;
import print.io.beans.cart.CartItem;
import print.io.beans.productvariants.Address;
import print.io.beans.productvariants.Order;
import print.io.beans.productvariants.OrderItem;
import print.io.beans.productvariants.PriceInfo;
import print.io.beans.productvariants.ShipItem;
import print.io.beans.productvariants.ShipOption;
import print.io.beans.productvariants.ShippingPricesRequest;
import print.io.beans.response.PriceEstimateResponse;
import print.io.beans.response.ShippingPricesResponse;
import print.io.imageloader.MyImageView;

public class ActivityShipmentReview extends ActivitySideMenu {

    public static final Logger log = new Logger(ActivityShipmentReview.class);
    /**
     * One order item per cart item, in cart order; addShipItemView reads it by the cart index, so
     * both lists must always be changed together.
     */
    public List<OrderItem> orderItems;
    /**
     * Ship items from the shipping-price response; a ShipmentGroup position is an index into this
     * list.
     */
    public List<ShipItem> shipItems;
    /**
     * Rebuilt whenever the shipment views are rebuilt, so the group at index n has position n.
     */
    public List<ShipmentGroup> shipmentGroups;
    public PriceEstimateResponse priceEstimateResponse;
    public Address shippingAddress;
    public TextView itemsPriceView;
    public TextView shippingPriceView;
    public TextView taxPriceView;
    public TextView couponSavingsView;
    public TextView orderTotalView;
    public LinearLayout shipmentContainer;
    /**
     * Set only after a successful shipping-price batch, so later onResume calls skip the fetch;
     * onNewIntent clears it.
     */
    public boolean fetched;
    public ShippingPricesResponse shippingPricesResponse;
    /**
     * The running batch; it is cancelled on pause and before a new one starts.
     */
    public ApiBatch fetchTask;
    /**
     * Thumbnail size in pixels, a quarter of the screen width, e.g. 270 on a screen 1080 pixels
     * wide.
     */
    public int imageSize;

    /**
     * Inflates one shipment card titled with its 1-based number (index 0 of 3 reads as shipment 1
     * of 3), lists the cart items whose SKU the ship item holds, and records them in a new
     * ShipmentGroup. Each matching order item is set to the default ship option, so the totals
     * start from the defaults.
     */
    private void addShipItemView(ShipItem shipItem, int index, int totalCount) {
        View shipItemView = layoutInflater.inflate(R.layout.list_item_shipment_review, shipmentContainer, false);
        View removeButton = shipItemView.findViewById(R.id.button_remove_items);
        Button shippingMethodButton = (Button) shipItemView.findViewById(R.id.button_shipping_method);
        LinearLayout elementsContainer = (LinearLayout) shipItemView.findViewById(R.id.elements_container);
        TextView name = (TextView) shipItemView.findViewById(R.id.textview_name);
        TextView shipCost = (TextView) shipItemView.findViewById(R.id.textview_ship_cost_value);
        name.setText(getResources().getString(R.string.shipment_1s_of_2s, index + 1, totalCount));
        ShipOption defaultShipOption = ShipOption.findDefaultOption(shipItem.getShipOptions());
        // The method button is only active when there is a choice; with a single option it is
        // disabled.
        if (shipItem.getShipOptions().size() > 1) {
            shippingMethodButton.setText(defaultShipOption.getName());
            shippingMethodButton.setTag(index);
        } else {
            ViewUtils.setViewsEnabled(false, shippingMethodButton);
        }
        shipCost.setText(defaultShipOption.getPrice().getFormattedPrice());


        ShipmentGroup shipmentGroup = new ShipmentGroup(index, shipCost);
        for (String sku : shipItem.getSkus()) {
            // Scanning by index lets the same i select the matching order item, which relies on
            // orderItems being in cart order. A SKU that matches several cart items adds each of
            // them.
            for (int i = 0; i < getShoppingCart().getItems().size(); i++) {
                CartItem cartItem = getShoppingCart().getItems().get(i);
                if (sku.equals(cartItem.getProductVariant().getSku())) {
                    View shipmentReviewCartItemView = layoutInflater.inflate(R.layout.list_item_shipment_review_cart_item, elementsContainer, false);
                    MyImageView image = (MyImageView) shipmentReviewCartItemView.findViewById(R.id.imageview_shopping_cart);
                    TextView itemName = (TextView) shipmentReviewCartItemView.findViewById(R.id.textview_item_name);
                    ImageLoader.displayDefault(this, cartItem.getProductImage(), image, 0, imageSize, null);
                    itemName.setSingleLine();
                    itemName.setText(cartItem.getProductName());
                    shipmentReviewCartItemView.setPadding(0, 5, 0, 5);
                    shipmentReviewCartItemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    elementsContainer.addView(shipmentReviewCartItemView);
                    shipmentGroup.cartItems.add(cartItem);
                    shipmentGroup.orderItems.add(orderItems.get(i));
                    orderItems.get(i).setShipCarrierMethodId(defaultShipOption.getId());
                }
            }
        }

        shipmentGroups.add(shipmentGroup);
        // onClickChangeShippingMethod and onClickRemoveItems read the group back from these tags.
        shippingMethodButton.setTag(shipmentGroup);
        // The layout may have no remove button, so the tag is set only when the button is found.
        if (null != removeButton) {
            removeButton.setTag(shipmentGroup);
        }
        shipmentContainer.addView(shipItemView);
    }

    /**
     * Applies a chosen option: it shows the option's name on the button and its price in the
     * group, moves every order item in the group to that option, then recomputes the totals.
     */
    private void updateGroupOption(View view, ShipmentGroup shipmentGroup, ShipOption shipOption) {
        ((Button) view).setText(shipOption.getName());
        shipmentGroup.priceView.setText(shipOption.getPrice().getFormattedPrice());
        for (OrderItem orderItem : shipmentGroup.orderItems) {
            orderItem.setShipCarrierMethodId(shipOption.getId());
        }
        updateOrderTotals();
    }

    /**
     * Builds the shipment cards from shipItems, unless some ship item has no option. In that case
     * it names the affected products in an error dialog that closes the screen, and builds
     * nothing.
     */
    private void showShipments() {
        shipmentContainer.removeAllViews();
        ArrayList<String> errors = new ArrayList<String>();
        for (ShipItem item : shipItems) {
            List<ShipOption> shipOptions = item.getShipOptions();
            // A missing or empty option list marks its SKUs as unshippable.
            if (shipOptions == null || shipOptions.isEmpty()) {
                for (String sku : item.getSkus()) {
                    if (!errors.contains(sku)) {
                        errors.add(sku);
                    }
                }
            }
        }
        // The message lists each affected product name once, separated by commas; for example,
        // unshippable SKUs for Mug and Poster give Mug,Poster once the trailing comma is dropped.
        if (!errors.isEmpty()) {
            StringBuilder message = new StringBuilder();
            for (CartItem item : getShoppingCart().getItems()) {
                if (errors.contains(item.getProductVariant().getSku())) {
                    if (!message.toString().contains(item.getProductName())) {
                        message.append(item.getProductName()).append(",");
                    }
                }
            }
            if (message.length() > 0) {
                message.deleteCharAt(message.length() - 1);
            }
            DialogUtils.showErrorDialog(this, getString(R.string.shipping_price_error, message.toString()), new ColorPickerCallbacks.Listener() {

                @Override
                public void onResult(boolean result) {
                    finish();
                }
            });
            return;
        }
        // A fresh list keeps each group's index equal to its ship item position.
        shipmentGroups = new ArrayList<ShipmentGroup>();
        int totalCount = shipItems.size();
        for (int i = 0; i < totalCount; i++) {
            addShipItemView(shipItems.get(i), i, totalCount);
        }
        updateOrderTotals();
    }

    /**
     * Adds up the price of the chosen option of each shipment. The method is read from the group's
     * first order item because all items in a group are set together, and the option is looked up
     * among the options of the ship item at the group's position.
     */
    private double sumShippingPrices() {
        double shippingPrice = 0;
        // With one ship item and one order item, the sum is that item's option price, read
        // directly without using shipmentGroups.
        if (shipItems.size() == 1 && orderItems.size() == 1) {
            shippingPrice = ShipOption.findById(shipItems.get(0).getShipOptions(), orderItems.get(0).getShipCarrierMethodId()).getPrice().getPrice();
        } else {
            for (ShipmentGroup shipmentGroup : shipmentGroups) {
                shippingPrice += ShipOption.findById(shipItems.get(shipmentGroup.position).getShipOptions(), shipmentGroup.orderItems.get(0).getShipCarrierMethodId()).getPrice().getPrice();
            }
        }
        return shippingPrice;
    }

    /**
     * Recomputes the summary: total = items + tax + shipping - discount, floored at zero. Worked
     * numbers: items 40, tax 3 and shipping 7 with a discount of 10 give a total of 40 and show
     * -10 saved; with a discount of 60 the total is 0 and the savings shown are 50 rather than 60.
     */
    private void updateOrderTotals() {
        double taxPrice = priceEstimateResponse.getTax().getPrice();
        double shippingPrice = sumShippingPrices();
        double itemsPrice = getShoppingCart().getTotal();
        double totalSavings = getShoppingCart().getDiscountAmount();
        double orderTotal = itemsPrice + taxPrice + shippingPrice;
        // when the discount covers the whole order, the savings shown equal the full amount
        double backupTotalSavings = orderTotal;
        orderTotal = Math.max(0, orderTotal - totalSavings);
        if (orderTotal != 0) {
            backupTotalSavings = totalSavings;
        }
        Currency selectedCurrency = getSelectedCurrency();
        itemsPriceView.setText(FormatUtils.formatCurrency(selectedCurrency, itemsPrice));
        shippingPriceView.setText(FormatUtils.formatCurrency(selectedCurrency, shippingPrice));
        taxPriceView.setText(FormatUtils.formatCurrency(selectedCurrency, taxPrice));
        // The savings row is hidden when there is no discount.
        if (totalSavings != 0) {
            couponSavingsView.setText("-" + FormatUtils.formatCurrency(selectedCurrency, backupTotalSavings));
            findViewById(R.id.layout_coupon_savings).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_coupon_savings).setVisibility(View.GONE);
        }
        orderTotalView.setText(FormatUtils.formatCurrency(selectedCurrency, orderTotal));
    }

    /**
     * Loads shipping prices and the price estimate once per screen instance, or again after
     * onNewIntent clears fetched. The work runs off the main thread, and any previous batch is
     * cancelled first. If country and currency cannot be loaded, the progress is hidden, and an
     * error dialog is shown only while the screen is active.
     */
    private void fetchShippingPrices() {
        if (fetched) {
            return;
        }
        ViewUtils.runInBackground(new Runnable() {

            @Override
            public void run() {
                showProgress();
                ViewUtils.cancelTask(fetchTask);
                if (!loadCountryAndCurrency()) {
                    hideProgress();
                    if (isActive()) {
                        DialogUtils.showApiErrorDialog(ActivityShipmentReview.this);
                    }
                    return;
                }
                // When the batch finishes and the response is good, it keeps the ship items and
                // builds the views. If ViewUtils reports missing items, fetched stays false, so
                // the next resume tries again. A server error shows its first message and closes
                // the screen, and so does a cancelled batch.
                fetchTask = new ApiBatch(ActivityShipmentReview.this) {

                    @Override
                    public void onFinish() {
                        if (!shippingPricesResponse.isHadError()) {
                            shipItems = shippingPricesResponse.getResult();
                            if (ViewUtils.hasMissingItems(shipItems)) {
                                DialogUtils.showApiErrorDialog(ActivityShipmentReview.this);
                                log.warn("Something was not fetched by batch API call.");
                            } else {
                                log.info("Data fetched successfully.");
                                fetched = true;
                                showShipments();
                            }
                        } else {
                            DialogUtils.showErrorDialog(ActivityShipmentReview.this, shippingPricesResponse.getErrors().get(0).getErrorMessage(), new ColorPickerCallbacks.Listener() {

                                @Override
                                public void onResult(boolean result) {
                                    finish();
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                };
                // The shipping-price callback first puts the default method on each order item
                // whose ship item has one. It then adds a price estimate for that order to the
                // same batch, so the estimate is priced with default shipping.
                PrintApi.getShippingPrices(ShippingPricesRequest.create(getShoppingCart().getItems(), shippingAddress, getSelectedCurrency().getCode(), getLanguage()), fetchTask, ActivityShipmentReview.this, new ResponseCallback<ShippingPricesResponse>() {

                    @Override
                    public void onResponse(ShippingPricesResponse response) {
                        shippingPricesResponse = response;
                        List<ShipItem> shipItems = shippingPricesResponse.getResult();
                        for (OrderItem oi : orderItems) {
                            // Ship items are matched to order items by SKU; an item whose ship
                            // item has no default keeps its previous method id.
                            ShipItem si = ShipItem.findForSKU(shipItems, oi.getSku());
                            ShipOption defaultShipOption = ShipOption.findDefaultOption(si.getShipOptions());
                            // An item that cannot ship has no option; showShipments reports it.
                            if (defaultShipOption != null) {
                                oi.setShipCarrierMethodId(defaultShipOption.getId());
                            }
                        }
                        PrintApi.getPriceEstimateInBatch(Order.createOrder(orderItems, getShoppingCart().getCouponCodes(), shippingAddress, getSelectedCurrency().getCode(), getPioConfig().isOrderTesting()), fetchTask, ActivityShipmentReview.this, new ResponseCallback<PriceEstimateResponse>() {

                            @Override
                            public void onResponse(PriceEstimateResponse response) {
                                priceEstimateResponse = response;
                            }
                        });
                    }
                });
                fetchTask.start();
                // Balances the showProgress above; the batch shows its own progress until the
                // responses arrive.
                hideProgress();
            }
        });
    }

    /**
     * Asks for a new estimate of the current cart, pricing a fresh list of order items built from
     * the cart rather than the orderItems field. A returned coupon saving becomes the cart
     * discount, and then the totals are redrawn.
     */
    private void estimatePrice() {
        List<CartItem> items = getShoppingCart().getItems();
        List<OrderItem> orderItems = new ArrayList<OrderItem>();
        for (CartItem cartItem : items) {
            orderItems.add(new OrderItem(cartItem.getProductVariant().getSku(), cartItem.getQuantity(), cartItem.getProductName(), cartItem.getTemplateName(), cartItem.getPrice(), 1));
        }
        PrintApi.getPriceEstimate(Order.createOrder(orderItems, getShoppingCart().getCouponCodes(), shippingAddress, getSelectedCurrency().getCode(), getPioConfig().isOrderTesting()), this, new ResponseCallback<PriceEstimateResponse>() {

            @Override
            public void onResponse(PriceEstimateResponse response) {
                priceEstimateResponse = response;
                PriceInfo couponTotalSaving = priceEstimateResponse.getTotalCouponSaving();
                if (couponTotalSaving != null) {
                    getShoppingCart().setDiscountAmount(couponTotalSaving.getPrice());
                    checkCartChanged();
                }
                updateOrderTotals();
            }
        });
    }

    /**
     * Removes a shipment: its cart items, order items and ship item are removed, then every
     * remaining card is rebuilt so numbers and positions close up. For example, removing position
     * 1 of 3 leaves two cards titled 1 of 2 and 2 of 2, with positions 0 and 1. An emptied cart
     * sends the user back to the products screen and clears the activities above it.
     */
    private void removeShipmentGroup(final ShipmentGroup shipmentGroup) {
        getShoppingCart().getItems().removeAll(shipmentGroup.cartItems);
        checkCartChanged();
        ViewUtils.runInBackground(new CartRefreshTask(this));
        // Removing from both lists keeps orderItems aligned with cart order, which addShipItemView
        // relies on below.
        orderItems.removeAll(shipmentGroup.orderItems);
        // The ship item is removed by its old position before the rebuild renumbers the groups.
        shipItems.remove(shipmentGroup.position);
        shipmentContainer.removeAllViews();
        shipmentGroups = new ArrayList<ShipmentGroup>();
        final int totalShippings = shipItems.size();
        for (int i = 0; i < totalShippings; i++) {
            addShipItemView(shipItems.get(i), i, totalShippings);
        }
        estimatePrice();
        if (getShoppingCart().getItems().isEmpty()) {
            Intent intent = new Intent(this, ActivityNavigator.getProductsActivity(getPioConfig().getProductsScreenVersion()));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
            return;
        }
        Dialogs.executeTask(new ImageUploadTask(getApplicationContext(), getShoppingCart().getItems(), orderItems));
    }

    @Override
    public String getScreenName() {
        return "Shipment Review";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    /**
     * Opens a single-choice list of the ship options of the tapped shipment; the group comes from
     * the button's tag. Picking an option records an analytics event with the product type of the
     * group's first item and applies the option through changeShipOption. Cancelling leaves
     * everything unchanged.
     */
    public void onClickChangeShippingMethod(final View view) {
        final ShipmentGroup shipmentGroup = (ShipmentGroup) view.getTag();
        final SelectionDialog<ShipOption> dialog = new SelectionDialog<ShipOption>();
        dialog.setTitle(getString(R.string.choose_shipping_method));
        dialog.setItems(shipItems.get(shipmentGroup.position).getShipOptions());
        dialog.setViewFactory(new SelectionDialog.ViewFactory<ShipOption>() {

            @Override
            public View createSeparatorView(LayoutInflater inflater, ViewGroup parent) {
                return inflater.inflate(R.layout.item_dialog_separator, parent, false);
            }

            @Override
            public View createView(LayoutInflater inflater, ViewGroup parent, ShipOption item) {
                final View view = inflater.inflate(R.layout.item_dialog_single_choice, parent, false);
                ((TextView) view.findViewById(R.id.item_text)).setText(item.getName());
                return view;
            }
        });
        dialog.setListener(new SelectionDialog.SelectionListener<ShipOption>() {

            @Override
            public void onSelectionCanceled() {
            }

            @Override
            public void onItemSelected(int index, ShipOption selectedOption) {
                AnalyticsDispatcher.trackProductAction(ActivityShipmentReview.this, CartUtils.getProductType(getPioConfig(), shipmentGroup.cartItems.get(0).getProductId()), "Shipment method changed", selectedOption.getName());
                changeShipOption(view, shipmentGroup, selectedOption);
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), SelectionDialog.class.getName());
    }

    /**
     * Applies a new shipping method. Without coupon codes it is applied at once. With coupons, the
     * group's items are switched first and the order is re-estimated, because the coupon result
     * may depend on shipping; the previous option and estimate are kept so they can be rolled
     * back.
     */
    private void changeShipOption(final View view, final ShipmentGroup shipmentGroup, final ShipOption shipOption) {
        if (ViewUtils.isNotEmpty(getShoppingCart().getCouponCodes())) {
            final ShipOption previousOption = ShipOption.findById(shipItems.get(shipmentGroup.position).getShipOptions(), shipmentGroup.orderItems.get(0).getShipCarrierMethodId());
            final PriceEstimateResponse previousEstimate = priceEstimateResponse;
            for (OrderItem orderItem : shipmentGroup.orderItems) {
                orderItem.setShipCarrierMethodId(shipOption.getId());
            }
            PrintApi.getPriceEstimate(Order.createOrder(orderItems, getShoppingCart().getCouponCodes(), shippingAddress, getSelectedCurrency().getCode(), getPioConfig().isOrderTesting()), this, new ResponseCallback<PriceEstimateResponse>() {

                @Override
                public void onResponse(PriceEstimateResponse response) {
                    priceEstimateResponse = response;
                    // If a FreeShipping coupon applies and the choice is not Standard, the user
                    // must confirm. Yes drops all coupons and the discount and keeps the choice.
                    // No restores the previous estimate and method ids, leaving the button and
                    // price as they were.
                    if (response.isHadCouponApply()) {
                        if (response.hasCouponType("FreeShipping") && !"Standard".equalsIgnoreCase(shipOption.getName())) {
                            DialogUtils.showMessageDialog(ActivityShipmentReview.this, new ConfirmDialogFragment.Listener() {

                                @Override
                                public void onResult(StyledDialogFragment fragment, boolean isPositive) {
                                    if (isPositive) {
                                        getShoppingCart().setDiscountAmount(0);
                                        getShoppingCart().setCouponCodes(null);
                                        checkCartChanged();
                                        getPioConfig().setPromoCodes(null);
                                        saveConfigInBackground();
                                        updateGroupOption(view, shipmentGroup, shipOption);
                                    } else {
                                        priceEstimateResponse = previousEstimate;
                                        for (OrderItem orderItem : shipmentGroup.orderItems) {
                                            orderItem.setShipCarrierMethodId(previousOption.getId());
                                        }
                                    }
                                }
                            });
                            return;
                        }
                        getShoppingCart().setDiscountAmount(response.getTotalCouponSaving().getPrice());
                        checkCartChanged();
                    } else {
                        getShoppingCart().setDiscountAmount(0);
                        getShoppingCart().setCouponCodes(null);
                        checkCartChanged();
                        getPioConfig().setPromoCodes(null);
                        saveConfigInBackground();
                    }
                    updateGroupOption(view, shipmentGroup, shipOption);
                }

                @Override
                public void onError() {
                    for (OrderItem orderItem : shipmentGroup.orderItems) {
                        orderItem.setShipCarrierMethodId(previousOption.getId());
                    }
                }
            });
        } else {
            updateGroupOption(view, shipmentGroup, shipOption);
        }
    }

    public void onClickHelp(View view) {
        DialogUtils.showConfirmDialog(this, getString(R.string.pop_up_shipment_review_page));
    }

    /**
     * Hands the order to payment. The ship info holds the address, subtotal, tax, shipping,
     * coupons and discount, and the order items are passed through Dialogs.cartItems. Repeated
     * taps are filtered by isClickBlocked.
     */
    public void onClickPlaceOrder(View view) {
        if (ViewUtils.isClickBlocked(view)) {
            return;
        }
        if (getShoppingCart().getItems().size() > 0) {
            double taxPrice = priceEstimateResponse.getTax().getPrice();
            double shippingPrice = sumShippingPrices();
            ShipInfo shipInfo = new ShipInfo();
            shipInfo.setShipToAddress(shippingAddress);
            shipInfo.setSubtotal(getShoppingCart().getTotal());
            shipInfo.setTax(taxPrice);
            shipInfo.setShippingPrice(shippingPrice);
            shipInfo.setCouponCodes(getShoppingCart().getCouponCodes());
            // The discount sent is capped at the subtotal: a subtotal of 20 with a discount of 25
            // gives max(0, -5) = 0, so 20 is sent; with a discount of 5 the remainder is 15, so 5
            // is sent.
            double totalDiscounts = getShoppingCart().getDiscountAmount();
            double backupTotalDiscounts = shipInfo.getSubtotal();
            shipInfo.setDiscount(Math.max(0, shipInfo.getSubtotal() - totalDiscounts) == 0 ? backupTotalDiscounts : totalDiscounts);
            Dialogs.cartItems = orderItems;
            Intent intent = new Intent(this, ActivityPaymentMethod.class);
            intent.putExtra("SHIP_INFO", shipInfo);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            Toast.makeText(this, R.string.shopping_cart_empty, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for confirmation, then logs the removal with the group's shown price and item count,
     * and removes the group.
     */
    public void onClickRemoveItems(View view) {
        final ShipmentGroup shipmentGroup = (ShipmentGroup) view.getTag();
        DialogUtils.showMessageDialog(this, getString(R.string.are_you_sure), new ConfirmDialogFragment.Listener() {

            @Override
            public void onResult(StyledDialogFragment fragment, boolean isPositive) {
                if (isPositive) {
                    AnalyticsDispatcher.trackActionWithValue(ActivityShipmentReview.this, CartUtils.getProductType(getPioConfig(), shipmentGroup.cartItems.get(0).getProductId()).name(), "Shipment review item deleted", shipmentGroup.priceView.getText().toString(), shipmentGroup.cartItems.size());
                    removeShipmentGroup(shipmentGroup);
                }
            }
        });
    }

    /**
     * Builds the screen and picks the shipping address by the CHOSEN_ADDRESS index, which is 0
     * when the extra is absent; an index outside the stored list finishes the activity. Order
     * items are created one per cart item, in cart order, which the later index lookups depend on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipment_review);
        if (getPioConfig().isShownCheckoutProgress()) {
            ViewUtils.setupCheckoutProgress(this, R.id.view_dummy_title_separator, 3, 5);
        }
        imageSize = ViewUtils.getScreenWidth(this) / 4;
        itemsPriceView = (TextView) findViewById(R.id.textview_items_price);
        shippingPriceView = (TextView) findViewById(R.id.textview_shipping_and_handling_price);
        taxPriceView = (TextView) findViewById(R.id.textview_tax_price);
        couponSavingsView = (TextView) findViewById(R.id.textview_coupon_savings);
        orderTotalView = (TextView) findViewById(R.id.textview_order_total_price);
        shipmentContainer = (LinearLayout) findViewById(R.id.shipment_review_container);
        final int addressIndex = getIntent().getIntExtra("CHOSEN_ADDRESS", 0);
        final List<Address> addresses = AddressStore.loadShippingAddresses(this);
        if (addresses != null && addresses.size() > addressIndex && addressIndex >= 0) {
            shippingAddress = addresses.get(addressIndex);
        } else {
            log.info("Failed getting address.");
            finish();
        }
        orderItems = new ArrayList<OrderItem>(getShoppingCart().getItems().size());
        for (CartItem cartItem : getShoppingCart().getItems()) {
            orderItems.add(new OrderItem(cartItem.getProductVariant().getSku(), cartItem.getQuantity(), cartItem.getProductName(), cartItem.getTemplateName(), cartItem.getPrice()));
        }
    }

    /**
     * A new intent clears fetched, so the next onResume fetches prices again.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.fetched = false;
    }

    /**
     * The pending batch is cancelled whenever the screen leaves the foreground; onResume starts
     * the fetch again if nothing has been fetched yet.
     */
    @Override
    public void onPause() {
        super.onPause();
        ViewUtils.cancelTask(fetchTask);
    }

    /**
     * Each resume tries the fetch; the fetched flag makes it do nothing once the data has been
     * shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        fetchShippingPrices();
        trackScreen();
    }

    /**
     * Links one shipment card to its data: the cart and order items shipped together, the price
     * label to refresh, and the ship item index. Its order items are always set together to one
     * method id, which is why only the first one is read.
     */
    public static class ShipmentGroup {

        public TextView priceView;
        public List<OrderItem> orderItems;
        public List<CartItem> cartItems;
        public int position;

        public ShipmentGroup(int position, TextView priceView) {
            this.position = position;
            this.priceView = priceView;
            orderItems = new ArrayList<OrderItem>();
            cartItems = new ArrayList<CartItem>();
        }
    }
}
