/*
 * Reads a product build reply into a list of ProductBuildOption objects from its "Options" array.
 * It keeps only options that have space responses, and it can write the kept options back out as
 * JSON under the same key.
 */
package print.io.beans.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.ViewUtils;
import print.io.beans.producttemplate.ProductBuildOption;

public class ProductBuildInfoResponse {
    public static final String JSON_OPTIONS = "Options";

    public List<ProductBuildOption> options;

    public ProductBuildInfoResponse(JSONObject json) {
        JSONArray jsons = json.optJSONArray(JSON_OPTIONS);
        if (jsons != null) {
            this.options = new ArrayList<ProductBuildOption>(jsons.length());
            for (int i = 0; i < jsons.length(); i++) {
                // getJSONObject throws for non-object entries. The exception is printed and that
                // entry is skipped, while the loop goes on with the next one.
                try {
                    ProductBuildOption option = new ProductBuildOption(
                            jsons.getJSONObject(i));
                    // options without space responses are skipped
                    if (!ViewUtils.isEmpty(option.getSpaceResponses())) {
                        this.options.add(option);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // A missing or non-array "Options" value gives an empty list.
            this.options = new ArrayList<ProductBuildOption>(0);
        }
    }

    public List<ProductBuildOption> getOptions() {
        return options;
    }

    /**
     * Builds a fresh JSONObject from the current options. Because the constructor filtered them, a
     * round trip drops any options that had no space responses.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            if (options != null) {
                JSONArray jsonsOptions = new JSONArray();
                for (ProductBuildOption o : options) {
                    jsonsOptions.put(o.toJson());
                }

                // The key is written only when options is non-null. With an empty list the key
                // appears with an empty array.
                json.putOpt(JSON_OPTIONS, jsonsOptions);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

}
