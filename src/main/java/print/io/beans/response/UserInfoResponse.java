/*
 * Reads a user info reply into a country code and a currency code.
 */
package print.io.beans.response;

import org.json.JSONObject;

public class UserInfoResponse {
    public String countryCode;
    public String currencyCode;
    
    public UserInfoResponse(JSONObject json){
        // Missing keys give an empty string rather than null.
        this.countryCode = json.optString("CountryCode");
        this.currencyCode = json.optString("CurrencyCode");
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
