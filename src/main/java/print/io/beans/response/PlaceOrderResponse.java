/*
 * Reads a place-order reply into the order id, an error flag and, only when that flag is set, a
 * list of Error objects built from the "Errors" array.
 */
package print.io.beans.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import print.io.beans.productvariants.Error;

/**
 *         Read the information returned from the place order API call into a
 *         response object
 */
public class PlaceOrderResponse {
    public String id;
    public boolean hadError;
    public List<Error> errors;

    public PlaceOrderResponse(JSONObject json) {
        this.id = json.optString("Id");
        this.hadError = json.optBoolean("HadError");

        // Errors are parsed only when HadError is true, so on success errors stays null rather
        // than empty.
        if (this.hadError) {
            JSONArray errsArray = json.optJSONArray("Errors");
            // If HadError is true but "Errors" is absent or not an array, errors also stays null.
            if (errsArray != null) {
                int length = errsArray.length();
                this.errors = new ArrayList<Error>(length);
                for (int i = 0; i < length; i++) {
                    // Non-object entries give null and are skipped.
                    JSONObject errObj = errsArray.optJSONObject(i);
                    if (errObj != null) {
                        this.errors.add(new Error(errObj));
                    }
                }
            }
        }
    }

    public List<Error> getErrors() {
        return errors;
    }

    public String getId() {
        return id;
    }

    public boolean isHadError() {
        return hadError;
    }

}
