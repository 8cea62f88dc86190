package print.io;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import print.io.beans.productvariants.Address;

/**
 * Handles storage and retrieval of addresses.
 */
public class AddressStore {

    /**
     * Addresses are stored as one JSON array string in the SDK preferences.
     */
    private final static String KEY_SHIPPING_ADDRESSES = "SHIPPING_ADDRESSES";

    /**
     * Load stored shipping addresses.
     *
     * @param context Context.
     * @return List<Address> List of shipping addresses to load.
     */
    public static List<Address> loadShippingAddresses(Context context) {
        // Returns null when nothing is stored, when the value is blank, or when the text is not a
        // JSON array. A stored "[]" gives an empty list.
        SharedPreferences prefs = ViewUtils.getPreferences(context);
        String addresses = prefs.getString(KEY_SHIPPING_ADDRESSES, null);

        List<Address> list = null;
        if (StringUtils.isNotBlank(addresses)) {
            try {
                // Only this constructor can throw here. optJSONObject does not, so a parse failure
                // leaves list null.
                JSONArray array = new JSONArray(addresses);
                list = new ArrayList<>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    list.add(new Address(array.optJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;

        } else {
            return null;
        }

    }

    /**
     * Save shipping addresses.
     *
     * @param context   Context.
     * @param addresses List of shipping addresses to save.
     */
    public static void saveShippingAddresses(Context context, List<Address> addresses) {
        SharedPreferences prefs = ViewUtils.getPreferences(context);
        JSONArray array = new JSONArray();
        // A null list is saved as an empty array, the same as an empty list.
        if (addresses != null) {
            for (int i = 0; i < addresses.size(); i++) {
                array.put(addresses.get(i).toJson());
            }
        }
        // commit() writes synchronously on the calling thread.
        prefs.edit().putString(KEY_SHIPPING_ADDRESSES, array.toString()).commit();
    }

}
