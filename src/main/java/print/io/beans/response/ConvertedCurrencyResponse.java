package print.io.beans.response;

import org.json.JSONObject;

/**
 *         Encapsulates a response from the currency converter API with
 *         functionality to extract currency values
 */
public class ConvertedCurrencyResponse {
    public String currencyCode;

    public String currencyFormat;

    public String formattedPrice;

    public int currencyDigits;

    public double price;

    public ConvertedCurrencyResponse(JSONObject json) {
        this.currencyCode = json.optString("CurrencyCode");
        this.currencyFormat = json.optString("CurrencyFormat");
        this.formattedPrice = json.optString("FormattedPrice");
        // The key starts with a capital letter like every other key here; the lower camel case
        // spelling "currencyDigits" is still accepted when the capitalised key is absent.
        this.currencyDigits = json.optInt("CurrencyDigits", json.optInt("currencyDigits"));
        // A missing or non-numeric "Price" gives NaN, not 0.
        this.price = json.optDouble("Price");
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public int getCurrencyDigits() {
        return currencyDigits;
    }

    public String getCurrencyFormat() {
        return currencyFormat;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public double getPrice() {
        return price;
    }
}
