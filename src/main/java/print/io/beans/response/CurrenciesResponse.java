/*
 * Turns a currencies reply into a list of Currency objects read from its "Currencies" array. The
 * constructor builds the list once, and the getter returns that same instance.
 */
package print.io.beans.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import print.io.beans.Currency;

public class CurrenciesResponse {
    public static final String JSON_CURRENCIES = "Currencies";
    
    public List<Currency> currencies;

    public CurrenciesResponse(JSONObject jsonObject) {

        JSONArray currenciesJson = jsonObject.optJSONArray(JSON_CURRENCIES);
        if (currenciesJson != null){
            final int currenciesSize = currenciesJson.length();
            currencies = new ArrayList<Currency>(currenciesSize);
            for (int i = 0; i < currenciesSize; i++) {
                // Entries that are not JSON objects come back as null here and are skipped, so the
                // list can hold fewer items than the array.
                final JSONObject currencyJson = currenciesJson.optJSONObject(i);
                if (currencyJson != null) {
                    currencies.add(new Currency(currencyJson));
                }
            }
        } else {
            // When "Currencies" is absent or not an array, the list is empty instead of null.
            currencies = new ArrayList<Currency>(0);
        }
    }

    public List<Currency> getCurrencies() {
        return currencies;
    }
}
