/*
 * Holds one line of a purchase: its name, quantity, unit price, currency and SKU. It also converts
 * an array of such lines into a JSON array of objects whose values are all strings.
 */
package print.io;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseItem {
    public String name;
    public BigDecimal price;
    public String currency;
    public String sku;
    public Integer quantity;

    public PurchaseItem(String name, Integer quantity, BigDecimal price, String currency, String sku) {
        this.name = name;
        this.quantity = quantity;
        this.price = price;
        this.currency = currency;
        this.sku = sku;
    }

    /**
     * Returns null for a null array and an empty JSON array for an empty one.
     */
    public static JSONArray toJsonArray(PurchaseItem[] items) throws JSONException {
        if(items == null) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        for (PurchaseItem item : items) {
            JSONObject jsonObject = new JSONObject();
            // Quantity and price are written as text. For example, a quantity of 2 and a price of
            // 9.50 become "2" and "9.50", so the BigDecimal scale is kept.
            jsonObject.accumulate("quantity", Integer.toString(item.quantity));
            jsonObject.accumulate("name", item.name);
            jsonObject.accumulate("price", item.price.toString());
            jsonObject.accumulate("currency", item.currency);
            jsonObject.accumulate("sku", item.sku);
            jsonArray.put(jsonObject);
        }

        return jsonArray;
    }
}
