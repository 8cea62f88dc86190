/*
 * Lets the user type an order id, rejects an empty one with a toast, and looks the order up. A
 * valid order opens the details screen; otherwise a toast says no order matches the id.
 */
package print.io;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import print.io.beans.response.OrderDetailsResponse;

public class ActivityOrderStatus extends ActivitySideMenu {

  public EditText orderIdInput;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_order_status);

    orderIdInput = (EditText) findViewById(R.id.edittext_order_id);
  }

  @Override
  public void onResume() {
    super.onResume();
    trackScreen();
  }

  @Override
  public String getScreenName() {
    return "Order Status";
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Hides the keyboard of the order id field as this screen is left.
    ViewUtils.hideKeyboard(this, orderIdInput);
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
  }

  public void onClickBack(View v) {
    onBackPressed();
  }

  public void onClickViewOrderStatus(View v) {
    String orderId = orderIdInput.getText().toString();
    // Ids that fail StringUtils.isNotEmpty never reach the server; any other text is judged by the
    // response's isValidOrderId.
    if (!StringUtils.isNotEmpty(orderId)) {
      Toast.makeText(this, R.string.order_id_cannot_be_empty, Toast.LENGTH_SHORT).show();
      return;
    }

    PrintApi.getOrderDetails(orderId, this, new ResponseCallback<OrderDetailsResponse>() {
      @Override
      public void onResponse(OrderDetailsResponse response) {
        if (response.isValidOrderId()) {
          Intent intent = new Intent(ActivityOrderStatus.this, ActivityOrderDetails.class);
          // The details screen gets the id from the response rather than the typed text, and it
          // fetches the order again itself.
          intent.putExtra("ORDER_ID", response.getId());
          startActivity(intent);
        } else {
          Toast.makeText(ActivityOrderStatus.this, R.string.no_orders_with_entered_order_id, Toast.LENGTH_SHORT).show();
        }
      }
    });
  }
}
