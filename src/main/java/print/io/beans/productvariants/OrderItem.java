/*
 * Represents one line of an order: SKU, quantity, name, price, shipping method, images and a
 * string metadata map. It is built either from caller values, in which case the template name is
 * the only metadata entry, or from a JSON object. toJson writes back the same key constants the
 * JSON constructor reads, delegating images to Image and the map to JsonArrayUtils. The template
 * name has no field of its own and is reached only through the meta map.
 */
package print.io.beans.productvariants;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.JsonArrayUtils;

public class OrderItem {
    public static final String JSON_SKU = "SKU";
    public static final String JSON_QUANTITY = "Quantity";
    public static final String JSON_PRODUCT_NAME = "ProductName";
    public static final String JSON_PRODUCT_PRICE = "ProductPrice";
    public static final String JSON_SHIP_CARRIER_METHOD_ID = "ShipCarrierMethodId";
    public static final String JSON_IMAGES = "Images";
    public static final String JSON_META = "Meta";
    public static final String META_TEMPLATE_NAME = "TemplateName";

    public String sku;
    public int quantity;
    public String productName;
    public double productPrice;
    public int shipCarrierMethodId;
    public List<Image> images;
    public AbstractMap<String, String> meta;

    public OrderItem(String sku, int qty, String productName, String templateName, double productPrice) {
        // Uses -1 as the shipping method id when none is given. With either value constructor,
        // images stays null until setImages is called, and toJson then leaves out the Images key.
        this(sku, qty, productName, templateName, productPrice, -1);
    }

    public OrderItem(String sku, int qty, String productName, String templateName, double productPrice, int shipCarrierMethodId) {
        this.sku = sku;
        this.quantity = qty;
        this.productName = productName;
        this.productPrice = productPrice;
        this.shipCarrierMethodId = shipCarrierMethodId;

        // meta is still null at this point, so this call creates a one-entry map holding the
        // template name, even when templateName is null.
        addMetaData(META_TEMPLATE_NAME, templateName);
    }

    public OrderItem(JSONObject orderItemJson) {
        this.sku = orderItemJson.optString(JSON_SKU);
        this.quantity = orderItemJson.optInt(JSON_QUANTITY);
        this.productName = orderItemJson.optString(JSON_PRODUCT_NAME);
        // A missing or non-numeric price becomes NaN. put in toJson rejects NaN with a
        // JSONException, so such an item serialises without its ship method, images and meta.
        this.productPrice = orderItemJson.optDouble(JSON_PRODUCT_PRICE);
        // A missing ShipCarrierMethodId becomes 0 here, not the -1 that the value constructors
        // use.
        this.shipCarrierMethodId = orderItemJson.optInt(JSON_SHIP_CARRIER_METHOD_ID);

        // After this constructor images is non-null; entries that are not JSON objects are skipped
        // rather than turned into Image instances.
        images = new ArrayList<>();
        JSONArray imagesArray = orderItemJson.optJSONArray(JSON_IMAGES);
        if (imagesArray != null) {
            for (int i = 0, size = imagesArray.length(); i < size; i++) {
                JSONObject imageJson = imagesArray.optJSONObject(i);
                if (imageJson != null) {
                    images.add(new Image(imageJson));
                }
            }
        }

        meta = JsonArrayUtils.jsonToMap(orderItemJson.optJSONObject(JSON_META));
    }

    /**
     * Creates the map on first use; LinkedHashMap keeps insertion order, and a second put for the
     * same name replaces the earlier value.
     */
    private void addMetaData(String name, String data) {
        if (meta == null) {
            this.meta = new LinkedHashMap<>(1);
        }

        this.meta.put(name, data);
    }

    /**
     * Returns null both when meta is null and when the name is absent.
     */
    private String getMetaData(String name) {
        if (this.meta != null) {
            return this.meta.get(name);
        } else {
            return null;
        }
    }

    public List<Image> getImages() {
        return images;
    }

    public String getProductName() {
        return productName;
    }

    public double getProductPrice() {
        return productPrice;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getShipCarrierMethodId() {
        return shipCarrierMethodId;
    }

    public String getSku() {
        return sku;
    }

    public String getTemplateName() {
        return getMetaData(META_TEMPLATE_NAME);
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setShipCarrierMethodId(int shipCarrierMethodId) {
        this.shipCarrierMethodId = shipCarrierMethodId;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(JSON_SKU, this.sku);
            jsonObject.put(JSON_QUANTITY, this.quantity);
            jsonObject.put(JSON_PRODUCT_NAME, this.productName);
            jsonObject.put(JSON_PRODUCT_PRICE, this.productPrice);
            jsonObject.put(JSON_SHIP_CARRIER_METHOD_ID, this.shipCarrierMethodId);

            if (this.images != null) {
                JSONArray imagesJson = new JSONArray();
                for (Image image : images) {
                    imagesJson.put(image.toJson());
                }
                jsonObject.put(JSON_IMAGES, imagesJson);
            }

            // meta is written whether or not it is null; how a null or empty map is encoded is
            // left to JsonArrayUtils.mapToJson.
            jsonObject.put(JSON_META, JsonArrayUtils.mapToJson(this.meta));
        } catch (JSONException exc) {
            exc.printStackTrace();
        }
        return jsonObject;
    }
}
