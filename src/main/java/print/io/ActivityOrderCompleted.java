/*
 * Shows the order confirmation after checkout. On each resume, unless dataFetched is set, a
 * background task loads country and currency data. It then batches a shipping-price request, built
 * from the current cart, with a request for all countries. When the batch finishes with both
 * results, the screen lists each shipment, the totals and the ship-to address, then sends
 * analytics events, stores the order, broadcasts an order-completed event and empties the cart.
 * Order id and ship info come from the launching intent and order items from Dialogs.cartItems;
 * onNewIntent clears dataFetched so a new order is loaded.
 */
package print.io;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import print.io.analytics.ItemEvent;
import print.io.analytics.TransactionEvent;
import print.io.beans.Country;
import print.io.beans.OrderInfo;
import print.io.beans.ShipInfo;
import print.io.beans.cart.CartItem;
import print.io.beans.productvariants.Address;
import print.io.beans.productvariants.OrderItem;
import print.io.beans.productvariants.ShipItem;
import print.io.beans.productvariants.ShipOption;
import print.io.beans.productvariants.ShippingPricesRequest;
import print.io.beans.response.CountriesResponse;
import print.io.beans.response.ShippingPricesResponse;
import print.io.imageloader.MyImageView;
import print.io.piopublic.Screen;

public class ActivityOrderCompleted extends ActivitySideMenu {

  public static final Logger logger = new Logger(ActivityOrderCompleted.class);
  public String orderId;
  public TextView shipToNameText;
  public TextView shipToLine1Text;
  public TextView shipToCityZipText;
  public TextView shipToCountryText;
  public TextView shipToPhoneText;
  public TextView couponSavingsText;
  public TextView overallTotalText;
  public int itemImageSize;
  public LinearLayout shipmentsContainer;
  /**
   * Null until the shipping-price callback sets it; the batch's onFinish treats null as a failed
   * fetch.
   */
  public List<ShipItem> shipItems;
  /**
   * addShipmentView reads this list by the index of the matching shopping-cart item, so it has to
   * be in the same order as the cart's items.
   */
  public List<OrderItem> orderItems;
  public LinearLayout couponSavingsContainer;
  public ShipInfo shipInfo;
  public ApiBatch loadTask;
  /**
   * Set only after a complete batch, so later resumes skip the fetch and the summary, events and
   * cart clearing run once per order intent.
   */
  public boolean dataFetched;
  /**
   * Filled by the countries callback; showShippingAddress looks up the ship-to country name in
   * this list.
   */
  public List<Country> countries;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_order_completed);
    if (getPioConfig().isShownCheckoutProgress()) {
      ViewUtils.setupCheckoutProgress(this, R.id.view_dummy_title_separator, 5, 5);
    }
    // Thumbnails in the shipment list get a quarter of the screen width; a 1080-pixel-wide screen
    // gives 270.
    itemImageSize = ViewUtils.getScreenWidth(this) / 4;

    if (getPioConfig().isThreeButtonsBarStyle()) {
      View backButton = findViewById(R.id.layout_back_button);
      backButton.setOnClickListener(this);
      backButton.setVisibility(View.VISIBLE);
    }

    if (getPioConfig().isSideMenuEnabled()) {
      View menuButton = getPioConfig().isRightSideMenu()
          ? findViewById(R.id.imageview_menu_right)
          : findViewById(R.id.imageview_menu);
      menuButton.setOnClickListener(this);
      menuButton.setVisibility(View.VISIBLE);
    }

    Integer vendorLogo = getPioConfig().getVendorLogoOnScreen(Screen.ORDER_COMPLETED);
    if (vendorLogo != null) {
      ((TextView) findViewById(R.id.textview_thanks))
          .setCompoundDrawablesWithIntrinsicBounds(0, vendorLogo, 0, 0);
    }

    if (getPioConfig().isSdkDemo()) {
      ((Button) findViewById(R.id.button_continue_shopping)).setText(
          getResources().getString(R.string.close)
      );
    }

    View addressView = findViewById(R.id.layout_included_address);
    shipToNameText = (TextView) addressView.findViewById(R.id.textview_name);
    shipToLine1Text = (TextView) addressView.findViewById(R.id.textview_address);
    shipToCityZipText = (TextView) addressView.findViewById(R.id.textview_city_zip);
    shipToCountryText = (TextView) addressView.findViewById(R.id.textview_country);
    shipToPhoneText = (TextView) addressView.findViewById(R.id.textview_shipping_number);
    couponSavingsContainer = (LinearLayout) findViewById(R.id.linearlayout_container_coupon_savings);
    couponSavingsText = (TextView) findViewById(R.id.textview_coupon_savings);
    overallTotalText = (TextView) findViewById(R.id.textview_overall);
    shipmentsContainer = (LinearLayout) findViewById(R.id.shipment_review_container);
    findViewById(R.id.imageview_forward).setVisibility(View.GONE);
    findViewById(R.id.view_dummy_separator).setVisibility(View.GONE);

    Intent intent = getIntent();
    if (intent != null) {
      orderId = intent.getStringExtra("ORDER_ID");
      shipInfo = intent.getParcelableExtra("SHIP_INFO");
    }
    orderItems = Dialogs.cartItems;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Cancels the batch so its callbacks stop while the screen is paused. Because dataFetched
    // stays false for an unfinished load, the next onResume starts over.
    ViewUtils.cancelTask(loadTask);
  }

  @Override
  public void onResume() {
    super.onResume();
    // fetchOrderData returns at once when the data was already shown, so coming back to this
    // screen does not redraw or report again.
    fetchOrderData();
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    orderId = intent.getStringExtra("ORDER_ID");
    shipInfo = intent.getParcelableExtra("SHIP_INFO");
    // Android calls onResume after onNewIntent, so clearing the flag here makes that resume load
    // the new order's data.
    dataFetched = false;
  }

  private void fetchOrderData() {
    if (dataFetched) return;
    ViewUtils.runInBackground(new Runnable() {
      @Override
      public void run() {
        showProgress();

        // A previous batch is cancelled before loadTask is replaced, so this field tracks at most
        // one batch.
        ViewUtils.cancelTask(loadTask);
        // If country and currency data cannot be loaded, no batch is started, and the error dialog
        // is shown only while the activity is still active.
        if (!loadCountryAndCurrency()) {
          hideProgress();
          if (isActive())
            DialogUtils.showApiErrorDialog(ActivityOrderCompleted.this);
          return;
        }

        loadTask = new ApiBatch(ActivityOrderCompleted.this) {
          @Override
          public void onFinish() {
            // A missing result leaves the screen unchanged and dataFetched false, so the next
            // resume retries the whole batch. countries must be non-empty because
            // showShippingAddress resolves the country name from it.
            if (shipItems == null || ViewUtils.isEmpty(countries)) {
              logger.warn("Something was not fetched by batch API call.");
              return;
            }

            logger.info("Data fetched successfully.");
            dataFetched = true;
            showOrderSummary();
          }

          @Override
          public void onCancel() {
            finish();
          }
        };
        // The request is built from the cart as it is now; the cart is cleared only later, in
        // reportOrderAndClearCart, after this data has been shown.
        PrintApi.getShippingPrices(
            ShippingPricesRequest.create(getShoppingCart().getItems(), shipInfo.getShipToAddress(),
                getSelectedCurrency().getCode(), getLanguage()),
            loadTask, ActivityOrderCompleted.this,
            new ResponseCallback<ShippingPricesResponse>() {
              @Override
              public void onResponse(ShippingPricesResponse response) {
                shipItems = response.getResult();
              }
            }
        );

        PrintApi.getAllCountries(loadTask, ActivityOrderCompleted.this,
            new ResponseCallback<CountriesResponse>() {
              @Override
              public void onResponse(CountriesResponse response) {
                countries = response.getCountries();
              }
            }
        );

        loadTask.start();
        hideProgress();
      }
    });
  }

  /**
   * Order matters: addShipmentView reads the shopping cart, so the shipments are drawn before
   * reportOrderAndClearCart empties the cart at the end.
   */
  private void showOrderSummary() {
    trackScreen();
    // set items
    shipmentsContainer.removeAllViews();
    for (int i = 0; i < shipItems.size(); i++) {
      addShipmentView(shipItems.get(i), i, shipItems.size());
    }
    showOrderTotals();
    showShippingAddress();
    reportOrderAndClearCart();
  }

  private void showShippingAddress() {
    ((TextView) findViewById(R.id.textview_ship_to)).
        setText(getString(R.string.ship_to) + ":");

    Address address = shipInfo.getShipToAddress();
    shipToNameText.setText(FormatUtils.joinWithSpace(address.getFirstName(), address.getLastName()));
    shipToLine1Text.setText(address.getLine1());
    shipToCityZipText.setText(FormatUtils.joinParts(address.getCity(), address.getState(), address.getPostalCode()));
    // The country code is resolved against the fetched country list before its name is
    // capitalized.
    shipToCountryText.setText(StringUtils.capitalize(Country.findByCode(countries, address.getCountryCode()).getName()));
    shipToPhoneText.setText(address.getPhone());
  }

  private void showOrderTotals() {
    double couponSavings = shipInfo.getDiscount();

    // show the coupon savings only if there are any
    if (couponSavings != 0) {
      couponSavingsContainer.setVisibility(View.VISIBLE);
      // Savings are shown as a negative amount: a discount of 5 is shown as a minus sign before
      // the formatted 5 in the selected currency.
      couponSavingsText.setText("-" + FormatUtils.formatCurrency(getSelectedCurrency(), couponSavings));
    }

    overallTotalText.setText(FormatUtils.formatCurrency(getSelectedCurrency(), shipInfo.getTotal()));
    ((TextView) findViewById(R.id.textview_order_number)).setText(orderId);
  }

  /**
   * Gathers the order for OrderStore: the total as a formatted string in the selected currency,
   * the raw discount, the given shipments, and the current time in milliseconds as the order time.
   */
  private OrderInfo buildOrderInfo(List<ShipItem> shipItems) {
    OrderInfo info = new OrderInfo();
    info.setTotalPrice(FormatUtils.formatCurrency(getSelectedCurrency(), shipInfo.getTotal()));
    info.setOrderId(orderId);
    info.setItems(shipItems);
    info.setShipToAddress(shipInfo.getShipToAddress());
    info.setDiscountAmount(shipInfo.getDiscount());
    info.setCouponCodes(shipInfo.getCouponCodes());
    info.setOrderedTime(System.currentTimeMillis());
    return info;
  }

  private void reportOrderAndClearCart() {
    // Events reporting BEGIN
    TransactionEvent eTransaction = new TransactionEvent();
    eTransaction.setTransactionId(orderId);

    // The configured recipe ID is sent as the transaction affiliation.
    eTransaction.setTransactionAffiliation(getPioConfig().getRecipeID());
    eTransaction.setTransactionRevenue(shipInfo.getTotal());
    eTransaction.setTransactionShipping(shipInfo.getShippingPrice());
    eTransaction.setTransactionTax(shipInfo.getTax());
    eTransaction.setCurrencyCode(getSelectedCurrency().getCode());
    eTransaction.setCouponCodes(shipInfo.getCouponCodes());
    AnalyticsDispatcher.trackTransaction(this, eTransaction);

    // One item event is sent per order item, each tied to the same transaction id as the event
    // above.
    for (OrderItem orderItem : orderItems) {
      ItemEvent eItem = new ItemEvent();
      eItem.setTransactionId(orderId);
      eItem.setItemName(orderItem.getProductName());
      eItem.setItemPrice(orderItem.getProductPrice());
      eItem.setItemQuantity(orderItem.getQuantity());
      eItem.setItemSKU(orderItem.getSku());
      eItem.setItemVariation(orderItem.getTemplateName());
      eItem.setCurrencyCode(getSelectedCurrency().getCode());
      AnalyticsDispatcher.trackItem(this, eItem);
    }
    // Events reporting END

    // Send order info upon finished checkout
    OrderInfo orderInfo = buildOrderInfo(shipItems);
    OrderStore.trackOrder(this, orderInfo);

    // Sent through LocalBroadcastManager, so only receivers registered in this app process get the
    // PIO_SDK_EVENTS action with TYPE ORDER_COMPLETED.
    Intent intent = new Intent("PIO_SDK_EVENTS");
    intent.putExtra("TYPE", "ORDER_COMPLETED");
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    getShoppingCart().clear();  // clear the cart upon finished checkout
    checkCartChanged();

    ViewUtils.runInBackground(new CartRefreshTask(ActivityOrderCompleted.this));

    updateCartBadge();
  }

  /**
   * Fills one shipment card with the cart items whose variant SKU the shipment lists. Each cart
   * index is added at most once per shipment, but a single SKU matches every unused cart item with
   * that SKU. For example, SKUs [A, A] against cart [A, B, A] add indexes 0 and 2 for the first A
   * and nothing for the second.
   */
  private void addShipmentView(ShipItem shipItem, int order, int total) {
    View itemLayout = layoutInflater.inflate(R.layout.list_order_item_review, shipmentsContainer, false);
    LinearLayout layoutToAdd = (LinearLayout) itemLayout.findViewById(R.id.elements_container);
    TextView name = (TextView) itemLayout.findViewById(R.id.textview_name);
    TextView shipCost = (TextView) itemLayout.findViewById(R.id.textview_ship_cost);

    // Positions are zero-based, so with three shipments the second one is labelled 2 of 3.
    name.setText(getResources().getString(R.string.shipment_1s_of_2s, order + 1, total));

    // indexes of cart items already shown in this shipment
    List<Integer> alreadyAdded = new ArrayList<Integer>();
    for (String skuString : shipItem.getSkus()) {
      for (int i = 0; i < getShoppingCart().getItems().size(); i++) {
        if (!alreadyAdded.contains(i)) {
          CartItem item = getShoppingCart().getItems().get(i);
          if (skuString.equals(item.getProductVariant().getSku())) {
            View view = layoutInflater.inflate(R.layout.list_item_order_completed, layoutToAdd, false);

            MyImageView image = (MyImageView) view.findViewById(R.id.imageview_shopping_cart);
            TextView productText = (TextView) view.findViewById(R.id.textview_item_name);
            TextView priceText = (TextView) view.findViewById(R.id.textview_shopping_cart_price);

            ImageLoader.displayDefault(this, item.getProductImage(), image, 0, itemImageSize, null);
            productText.setSingleLine();
            productText.setText(item.getProductName());
            priceText.setSingleLine();
            priceText.setText(
                FormatUtils.formatCurrency(getSelectedCurrency(), item.getPrice() * item.getQuantity())
            );

            view.setPadding(0, 5, 0, 5);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            layoutToAdd.addView(view);
            alreadyAdded.add(i);
          }
        }
      }
    }
    // The cost comes from the ship option whose id equals the carrier method of the order item at
    // the first matched cart index, so at least one cart item must have matched this shipment.
    ShipOption shippingOption = ShipOption.findById(shipItem.getShipOptions(), orderItems.get(alreadyAdded.get(0)).getShipCarrierMethodId());
    shipCost.setText(getString(R.string.ship_cost) + " " + shippingOption.getPrice().getFormattedPrice());
    shipmentsContainer.addView(itemLayout);
  }

  @Override
  public void onBackPressed() {
    // Back behaves like the continue-shopping button.
    onClickContinueShopping(null);
  }

  /**
   * In SDK demo mode this leaves the SDK. Otherwise it returns to the configured products screen,
   * where CLEAR_TOP with SINGLE_TOP reuses an existing instance and drops the activities above it,
   * and then finishes this one.
   */
  public void onClickContinueShopping(View view) {

    if (getPioConfig().isSdkDemo()) {
      onClickExitSDK(view);
    }
    else {
      Intent intent = new Intent(this, ActivityNavigator.getProductsActivity(getPioConfig().getProductsScreenVersion()));
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      startActivity(intent);
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
      finish();
    }
  }

  public void onClickHelp(View v) {
    DialogUtils.showConfirmDialog(this, getString(R.string.pop_up_order_completed));
  }

  @Override
  public String getScreenName() {
    return "Order Completed";
  }

  @Override
  public boolean hasSideMenu() {
    return true;
  }

  /**
   * Only reloads country and currency data. dataFetched is left as it is, so the summary already
   * shown is not redrawn.
   */
  @Override
  public void onCountryOrCurrencyChanged() {
    super.onCountryOrCurrencyChanged();
    ViewUtils.runInBackground(new Runnable() {
      @Override
      public void run() {
        showProgress();
        boolean success = loadCountryAndCurrency();
        hideProgress();
        if (!success) {
          DialogUtils.showApiErrorDialog(ActivityOrderCompleted.this);
        }
      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // When the navigator's request returns RESULT_OK, the shopping cart screen is brought up with
    // the same clear-top flags.
    if (requestCode == ActivityNavigator.REQUEST_CODE && resultCode == RESULT_OK) {
      Intent i = new Intent(this, ActivityShoppingCart.class);
      i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      startActivity(i);
    }
  }
}
