package print.io;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import print.io.beans.OrderInfo;

/**
 * Keeps the orders placed through the SDK, as one JSON array string in the SDK preferences
 * (like AddressStore), oldest first.
 */
public class OrderStore {

    private final static String KEY_PAST_ORDERS = "PAST_ORDERS";

    /**
     * Appends a placed order to the stored list.
     */
    public static void trackOrder(Context context, OrderInfo orderInfo) {
        // Rewrites the whole array: the stored orders are read back, then the new one is appended
        // last.
        JSONArray array = new JSONArray();
        for (OrderInfo order : getOrders(context)) {
            array.put(order.toJson());
        }
        array.put(orderInfo.toJson());
        // commit writes synchronously, so the order is stored before this returns.
        ViewUtils.getPreferences(context).edit().putString(KEY_PAST_ORDERS, array.toString()).commit();
    }

    /**
     * @return the stored orders, an empty list when none are stored or the text is not a JSON array.
     */
    public static List<OrderInfo> getOrders(Context context) {
        SharedPreferences prefs = ViewUtils.getPreferences(context);
        List<OrderInfo> list = new ArrayList<OrderInfo>();
        String orders = prefs.getString(KEY_PAST_ORDERS, null);
        if (StringUtils.isNotBlank(orders)) {
            try {
                JSONArray array = new JSONArray(orders);
                for (int i = 0; i < array.length(); i++) {
                    list.add(new OrderInfo(array.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * @return the last order placed, null when there is none.
     */
    public static OrderInfo loadLastOrder(Context context) {
        List<OrderInfo> orders = getOrders(context);
        // Last element, because trackOrder appends the newest order at the end.
        return orders.isEmpty() ? null : orders.get(orders.size() - 1);
    }
}
