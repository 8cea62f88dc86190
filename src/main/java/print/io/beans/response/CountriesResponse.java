/*
 * Turns a countries reply into a list of Country objects read from its "Countries" array. The
 * constructor fills the list once, and the getter hands back that same list.
 */
package print.io.beans.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import print.io.beans.Country;

public class CountriesResponse {
    public static final String JSON_COUNTRIES = "Countries";
    
    public List<Country> countries;

    public CountriesResponse(JSONObject jsonObject) {

        JSONArray countriesJson = jsonObject.optJSONArray(JSON_COUNTRIES);
        if (countriesJson != null){
            final int countriesSize = countriesJson.length();
            countries = new ArrayList<Country>(countriesSize);
            for (int i = 0; i < countriesSize; i++) {
                // optJSONObject gives null for entries that are not objects, and those entries are
                // dropped, so the list can be shorter than the array.
                final JSONObject countryJson = countriesJson.optJSONObject(i);
                if (countryJson != null) {
                    countries.add(new Country(countryJson));
                }
            }
        } else {
            // A missing or non-array "Countries" value leaves an empty list rather than null.
            countries = new ArrayList<Country>(0);
        }
    }

    public List<Country> getCountries() {
        return countries;
    }
}
