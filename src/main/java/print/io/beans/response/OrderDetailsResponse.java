/*
 * Reads the order-details JSON into a read-only result: the order id, whether the server
 * recognised it, the total price and one nested OrderItem per line. Prices for both the total and
 * each line are built through PriceInfo.fromJsonObj. Nothing is written back; the class only reads
 * JSON.
 */
package print.io.beans.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import print.io.beans.productvariants.PriceInfo;

/**
 * A placed order looked up by id: whether the id is known, its total and its lines with their
 * status.
 */
public class OrderDetailsResponse {
    public static final String JSON_ID = "Id";
    public static final String JSON_IS_VALID_ORDER_ID = "IsValidOrderId";
    public static final String JSON_TOTAL = "Total";
    public static final String JSON_ITEMS = "Items";

    public String id;
    public boolean isValidOrderId;
    public PriceInfo total;
    public List<OrderItem> items;

    public OrderDetailsResponse(JSONObject json) {
        id = json.optString(JSON_ID);
        // A missing IsValidOrderId reads as false, so an answer without that key is treated as an
        // unknown id.
        isValidOrderId = json.optBoolean(JSON_IS_VALID_ORDER_ID);
        // optJSONObject gives null when Total is absent or not an object, and that null is what
        // fromJsonObj then receives.
        total = PriceInfo.fromJsonObj(json.optJSONObject(JSON_TOTAL));
        items = new ArrayList<OrderItem>();
        // items is always a non-null list; entries that are not JSON objects are skipped.
        JSONArray array = json.optJSONArray(JSON_ITEMS);
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i) != null) {
                items.add(new OrderItem(array.optJSONObject(i)));
            }
        }
    }

    public String getId() {
        return id;
    }

    public List<OrderItem> getItems() {
        return items;
    }

    public PriceInfo getTotal() {
        return total;
    }

    public boolean isValidOrderId() {
        return isValidOrderId;
    }

    /**
     * One line of the order with its production or shipping status.
     */
    public static class OrderItem {
        public String productName;
        public PriceInfo price;
        public String status;
        public int quantity;

        public OrderItem(JSONObject json) {
            productName = json.optString("ProductName");
            price = PriceInfo.fromJsonObj(json.optJSONObject("Price"));
            status = json.optString("Status");
            // A missing Quantity becomes 0 and missing strings become empty strings.
            quantity = json.optInt("Quantity");
        }

        public PriceInfo getPrice() {
            return price;
        }

        public String getProductName() {
            return productName;
        }

        public int getQuantity() {
            return quantity;
        }

        public String getStatus() {
            return status;
        }
    }
}
