/*
 * Reads a shipping estimate reply into the expedited flag, the estimated days, the vendor country
 * code and a minimum and maximum price. The key names are kept as public constants.
 */
package print.io.beans.response;

import org.json.JSONObject;

import print.io.beans.productvariants.PriceInfo;

public class ShipPriceEstimateResponse {
    public static final String JSON_CAN_SHIP_EXPEDITED = "CanShipExpedited";
    public static final String JSON_EST_SHIP_DAYS = "EstShipDays";
    public static final String JSON_VENDOR_COUNTRY_CODE = "VendorCountryCode";
    public static final String JSON_MAX_PRICE = "MaxPrice";
    public static final String JSON_MIN_PRICE = "MinPrice";

    public boolean canShipExpedited;
    public int estShipDays;
    public String vendorCountryCode;
    public PriceInfo maxPrice;
    public PriceInfo minPrice;

    public ShipPriceEstimateResponse(JSONObject jsonObject) {

        // Missing keys fall back to the opt defaults: false, 0 and an empty string.
        this.canShipExpedited = jsonObject.optBoolean(JSON_CAN_SHIP_EXPEDITED);
        this.estShipDays = jsonObject.optInt(JSON_EST_SHIP_DAYS);
        this.vendorCountryCode = jsonObject.optString(JSON_VENDOR_COUNTRY_CODE);
        
        // The min and max prices are parsed independently of each other. Unlike tax in the price
        // estimate, no default price is passed here.
        this.maxPrice = PriceInfo.fromJsonObj(jsonObject.optJSONObject(JSON_MAX_PRICE));
        this.minPrice = PriceInfo.fromJsonObj(jsonObject.optJSONObject(JSON_MIN_PRICE));
    }

    public int getEstShipDays() {
        return estShipDays;
    }

    public PriceInfo getMaxPrice() {
        return maxPrice;
    }

    public PriceInfo getMinPrice() {
        return minPrice;
    }

    public String getVendorCountryCode() {
        return vendorCountryCode;
    }

    public boolean isCanShipExpedited() {
        return canShipExpedited;
    }
}
