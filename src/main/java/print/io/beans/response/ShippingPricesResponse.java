/*
 * Reads a shipping prices reply into an error flag, an optional error list and a list of ShipItem
 * results. Errors are read only when the flag is set, but the "Result" array is read in every
 * case. A failed reply can therefore still carry results.
 */
package print.io.beans.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import print.io.beans.productvariants.Error;
import print.io.beans.productvariants.ShipItem;

public class ShippingPricesResponse {
    public static final String JSON_RESULT = "Result";

    public boolean hadError;

    public List<ShipItem> result;
    public List<Error> errors;

    public ShippingPricesResponse(JSONObject json) {
        this.hadError = json.optBoolean("HadError");

        // When HadError is false, errors is left null, not empty.
        if (this.hadError) {
            // error array
            JSONArray errsArray = json.optJSONArray("Errors");
            if (errsArray != null) {
                int length = errsArray.length();
                this.errors = new ArrayList<Error>(length);
                // Error entries that are not objects are skipped.
                for (int i = 0; i < length; i++) {
                    JSONObject errObj = errsArray.optJSONObject(i);
                    if (errObj != null) {
                        this.errors.add(new Error(errObj));
                    }
                }
            }
        } 

        // extract the result array of json too
        JSONArray resultArray = json.optJSONArray(JSON_RESULT);
        
        if (resultArray != null){
            final int size = resultArray.length();
            result = new ArrayList<ShipItem>(size);
            for (int i=0; i<size; i++){
                // Non-object entries in "Result" are skipped, so the list may be shorter than the
                // array.
                final JSONObject resultJson = resultArray.optJSONObject(i);
                if (resultJson != null){
                    result.add(new ShipItem(resultJson));
                }
            }
        } else {
            // Without a "Result" array the result list is empty rather than null.
            result = new ArrayList<ShipItem>(0);
        }
    }

    public List<Error> getErrors() {
        return errors;
    }

    public List<ShipItem> getResult() {
        return result;
    }

    public boolean isHadError() {
        return hadError;
    }
}
