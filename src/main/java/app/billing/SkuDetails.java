/*
 * Wraps a product's JSON description, keeping the raw text and its productId.
 */
package app.billing;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class SkuDetails {
    public String json;
    public String productId;

    /**
     * Lets a JSONException from malformed input escape the constructor without a throws clause.
     */
    @SneakyThrows
    public SkuDetails(String itemType, String jsonSkuDetails) {
        this.json = jsonSkuDetails;
        JSONObject o = new JSONObject(this.json);
        this.productId = o.optString("productId");
        o.optString("type");
        o.optString("price");
        o.optString("title");
        o.optString("description");
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
