/*
 * Lists the user's stored orders as table rows showing id, total price and a locale-formatted
 * date, with a separator after each row, and opens order details when a row is tapped. onCreate
 * builds the shared click listener before onResume uses it. Rows are built once per activity
 * instance, guarded by ordersLoaded. Each row carries its order id as its view tag, and the
 * listener reads that tag to start the details screen.
 */
package print.io;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import print.io.beans.OrderInfo;

/**
 * Activity for displaying all past orders
 */
public class ActivityPastOrders extends ActivitySideMenu {
    public TableLayout orderItemsContainer;
    public boolean ordersLoaded;
    public View.OnClickListener orderClickListener;

    /**
     * Inflated with attachToRoot false so the caller adds it; onResume places one after every
     * order row.
     */
    public static View inflateSeparator(LayoutInflater inflater, LinearLayout parent) {
        return inflater.inflate(R.layout.item_order_item_separator, parent, false);
    }

    /**
     * When onClickListener is null the row stays inert: no tag is set, no listener is attached and
     * the forward arrow keeps the visibility it has in the layout.
     */
    public static View inflateOrderItem(LayoutInflater inflater, LinearLayout parent,
            String formattedOrderDate, String orderId, String orderTotalPrice, View.OnClickListener onClickListener) {
        View view = inflater.inflate(R.layout.item_order, parent, false);
        ((TextView) view.findViewById(R.id.textview_order_id)).setText(orderId);
        ((TextView) view.findViewById(R.id.textview_order_total)).setText(orderTotalPrice);
        ((TextView) view.findViewById(R.id.textview_order_date)).setText(formattedOrderDate);
        if (onClickListener != null) {
            view.findViewById(R.id.imageview_forward).setVisibility(View.VISIBLE);
            // The order id is kept in the tag so one listener shared by all rows can tell which
            // order was tapped.
            view.setTag(orderId);
            view.setOnClickListener(onClickListener);
        }
        return view;
    }

    @Override
    public String getScreenName() {
        return "Past Orders";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so this slide-left pair replaces the default closing transition.
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_past_orders);
        orderItemsContainer = (TableLayout) findViewById(R.id.order_items_container);
        orderClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityPastOrders.this, ActivityOrderDetails.class);
                // v.getTag() is the order id set in inflateOrderItem, and only rows built there
                // with a listener can reach this handler.
                intent.putExtra("ORDER_ID", v.getTag().toString());
                startActivity(intent);
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once rows are added the flag stays true for this instance, so coming back from order
        // details does not append duplicate rows.
        if (!ordersLoaded) {
            List<OrderInfo> oordersInfo = OrderStore.getOrders(this);
            if (ViewUtils.isNotEmpty(oordersInfo)) {
                findViewById(R.id.view_orders_table).setVisibility(View.VISIBLE);
                DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this);
                for (OrderInfo orderInfo : oordersInfo) {
                    // getOrderedTime is passed to Date as epoch milliseconds, then formatted in
                    // the system's short date style for the user's locale.
                    String orderDate = dateFormat.format(new Date(orderInfo.getOrderedTime()));
                    orderItemsContainer.addView(inflateOrderItem(layoutInflater, orderItemsContainer,
                            orderDate, orderInfo.getOrderId(), orderInfo.getTotalPrice(), ActivityPastOrders.this.orderClickListener));
                    orderItemsContainer.addView(inflateSeparator(layoutInflater, orderItemsContainer));
                }
            } else {
                findViewById(R.id.view_no_past_orders).setVisibility(View.VISIBLE);
            }
            ordersLoaded = true;
        }
        // Tracking runs on every resume, not only on the one that built the rows.
        trackScreen();
    }
}
