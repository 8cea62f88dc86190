package print.io;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts between JSON arrays/objects and string lists/maps for the beans' JSON forms.
 */
public class JsonArrayUtils {

    /** The array's entries as strings; an empty list for a missing array. */
    public static List<String> toStringList(JSONArray array) {
        List<String> list = new ArrayList<String>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Non-string entries are stored as their text, and the list size always equals the
                // array length.
                list.add(array.optString(i, null));
            }
        }
        return list;
    }

    /** A JSON array of the strings, or null for a null list. */
    public static JSONArray toJsonArray(List<String> list) {
        // A null list gives null rather than an empty array, so the caller can tell the two apart.
        if (list == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (String s : list) {
            array.put(s);
        }
        return array;
    }

    /** The object's entries as strings, in the object's order; an empty map for a missing object. */
    public static LinkedHashMap<String, String> jsonToMap(JSONObject json) {
        // LinkedHashMap keeps keys in the order the object yields them.
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        if (json != null) {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.optString(key, null));
            }
        }
        return map;
    }

    /** A JSON object of the map's entries, or null for a null map. */
    public static JSONObject mapToJson(Map<String, String> map) {
        if (map == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            try {
                // org.json removes the key when the value is null, and rejects a null key; such
                // entries are left out.
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }
}
