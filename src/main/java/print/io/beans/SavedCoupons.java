/*
 * Holds a list of coupon codes with the time they were saved and converts it to and from JSON, as
 * an object or a string. The static factories turn any parse failure into null instead of
 * throwing, while toJson and toJsonStr write the same two fields the JSON constructor reads back.
 */
package print.io.beans;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.JsonArrayUtils;

public class SavedCoupons {
    public List<String> coupons;
    public long savedTime;

    public SavedCoupons() {
    }

    public static final String JSON_COUPONS = "coupons";
    public static final String JSON_SAVED_TIME = "savedTime";

    public static SavedCoupons fromJsonStr(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            return fromJsonObj(jsonObject);
        } catch (Exception e) {
            // Any exception, including a malformed or null string, yields null, so callers must
            // check for it.
            return null;
        }
    }

    public static SavedCoupons fromJsonObj(JSONObject jsonObject) {
        try {
            return new SavedCoupons(jsonObject);
        } catch (Exception e) {
            return null;
        }
    }

    public SavedCoupons(JSONObject jsonObject) {
        coupons = JsonArrayUtils.toStringList(jsonObject.optJSONArray(JSON_COUPONS));
        // optLong gives 0 when savedTime is absent or not numeric.
        savedTime = jsonObject.optLong(JSON_SAVED_TIME);
    }

    public List<String> getCoupons() {
        return coupons;
    }

    public long getSavedTime() {
        return savedTime;
    }

    public void setCoupons(List<String> coupons) {
        this.coupons = coupons;
    }

    public void setSavedTime(long savedTime) {
        this.savedTime = savedTime;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(JSON_SAVED_TIME, savedTime);
            jsonObject.put(JSON_COUPONS, JsonArrayUtils.toJsonArray(coupons));
        } catch (JSONException e) {
            // Only logs the error; the returned object may lack the fields not yet put.
            e.printStackTrace();
        }

        return jsonObject;
    }
    public String toJsonStr() {
        return toJson().toString();
    }
}
