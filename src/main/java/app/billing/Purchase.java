/*
 * Parses a purchase's JSON data and keeps the item type, the raw JSON, the product id as sku, and
 * the token; the signature argument is not stored.
 */
package app.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app billing purchase.
 */
public class Purchase {
    public String itemType;
    public String sku;
    public String token;
    public String jsonData;

    public Purchase(String itemType, String jsonData, String signature) throws JSONException {
        this.itemType = itemType;
        this.jsonData = jsonData;
        JSONObject o = new JSONObject(this.jsonData);
        o.optString("orderId");
        o.optString("packageName");
        sku = o.optString("productId");
        o.optLong("purchaseTime");
        o.optInt("purchaseState");
        o.optString("developerPayload");
        // The "token" key wins when present; otherwise the "purchaseToken" value is used, or an
        // empty string if neither exists.
        token = o.optString("token", o.optString("purchaseToken"));

    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + jsonData;
    }
}
