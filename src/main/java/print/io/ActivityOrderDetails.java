/*
 * Shows one order's id, total and item rows, fetched by the order id from the launching intent.
 * Each resume starts a background batch for the order details unless dataFetched is set, and the
 * batch's onFinish either draws the details or shows an error dialog. onPause cancels the batch.
 * onNewIntent and a country or currency change clear dataFetched so the next resume fetches again.
 */
package print.io;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import print.io.beans.response.OrderDetailsResponse;

public class ActivityOrderDetails extends ActivitySideMenu {

  public static final Logger logger = new Logger(ActivityOrderDetails.class);
  public String orderId;
  public TextView orderIdText;
  public TextView orderTotalText;
  public TableLayout orderItemsContainer;

  public OrderDetailsResponse orderDetails;
  public ApiBatch loadTask;
  public boolean dataFetched;

  /**
   * Inflates one item row without attaching it to parent, so the caller adds it. Quantity is
   * turned into a string first because TextView.setText with an int would look up a string
   * resource with that id.
   */
  public static View inflateItemView(LayoutInflater inflater, LinearLayout parent,
                                     OrderDetailsResponse.OrderItem item) {
    View itemView = inflater.inflate(R.layout.item_order_item, parent, false);

    ((TextView) itemView.findViewById(R.id.textview_product_name)).setText(item.getProductName());
    ((TextView) itemView.findViewById(R.id.textview_order_price))
        .setText(item.getPrice().getFormattedPrice());
    ((TextView) itemView.findViewById(R.id.textview_order_status)).setText(item.getStatus());
    ((TextView) itemView.findViewById(R.id.textview_quantity)).setText(Integer.toString(item.getQuantity()));

    return itemView;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_order_details);

    orderIdText = (TextView) findViewById(R.id.textview_order_id);
    orderTotalText = (TextView) findViewById(R.id.textview_order_total);
    orderItemsContainer = (TableLayout) findViewById(R.id.order_items_container);

    Intent intent = getIntent();
    orderId = intent.getStringExtra("ORDER_ID");
  }

  @Override
  public void onPause() {
    super.onPause();
    ViewUtils.cancelTask(loadTask);
  }

  @Override
  public void onResume() {
    super.onResume();
    fetchOrderDetails();
    // The screen is tracked on every resume, whether or not a fetch is started.
    trackScreen();
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    orderId = intent.getStringExtra("ORDER_ID");
    // Cleared so the onResume that follows loads the details for the new id.
    dataFetched = false;
  }

  @Override
  public String getScreenName() {
    return "Order Details";
  }

  @Override
  public void onCountryOrCurrencyChanged() {
    super.onCountryOrCurrencyChanged();
    // Setting this false does not refetch at once. The next fetchOrderDetails call, on resume,
    // fetches again.
    dataFetched = false; // force fetch data in next fetchOrderDetails() call
  }

  private void fetchOrderDetails() {
    if (dataFetched) return;
    ViewUtils.runInBackground(new Runnable() {
      @Override
      public void run() {
        showProgress();

        ViewUtils.cancelTask(loadTask);
        loadTask = new ApiBatch(ActivityOrderDetails.this) {
          @Override
          public void onFinish() {
            // Success needs a response whose order id is valid. Otherwise the error dialog is
            // shown and dataFetched stays false, so the next resume tries again.
            if (orderDetails != null && orderDetails.isValidOrderId()) {
              logger.info("Data fetched successfully.");
              dataFetched = true;
              showOrderDetails();
            } else {
              DialogUtils.showApiErrorDialog(ActivityOrderDetails.this);
              logger.warn("Something was not fetched by batch API call.");
            }
          }

          @Override
          public void onCancel() {
            finish();
          }
        };
        // The callback only stores the response; it is checked in onFinish once the batch ends.
        PrintApi.getOrderDetailsInBatch(orderId, loadTask, ActivityOrderDetails.this, new ResponseCallback<OrderDetailsResponse>() {
          @Override
          public void onResponse(OrderDetailsResponse response) {
            orderDetails = response;
          }
        });

        loadTask.start();
        hideProgress();
      }
    });
  }

  private void showOrderDetails() {
    orderIdText.setText(orderDetails.getId());
    orderTotalText.setText(orderDetails.getTotal().getFormattedPrice());
    // The table is cleared first, so a second successful load after a currency change does not
    // add the items again.
    orderItemsContainer.removeAllViews();
    for (OrderDetailsResponse.OrderItem item : orderDetails.getItems()) {
      View itemView = inflateItemView(layoutInflater, orderItemsContainer, item);
      orderItemsContainer.addView(itemView);
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // The slide animation is set after super.onBackPressed so that it applies to leaving this
    // screen.
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
  }

  public void onClickBack(View v) {
    onBackPressed();
  }
}
