/*
 * Reads one shipment group from the shipping-prices JSON and writes it back with toJson,
 * delegating each shipping choice to ShipOption. findForSKU maps an order line's SKU back to the
 * group that ships it, so that group's shipping choices can be offered for that line.
 */
package print.io.beans.productvariants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shipment group of a shipping-prices result: the SKUs shipped together and their shipping
 * choices.
 */
public class ShipItem {
	public static final String JSON_SKUS = "Skus";
	public static final String JSON_NAME = "Name";
	public static final String JSON_PRODUCT_NAME = "ProductName";
	public static final String JSON_SHIP_OPTIONS = "ShipOptions";

	public List<String> skus;
	public String name;
	public String productName;
	public List<ShipOption> shipOptions;

	public ShipItem(JSONObject json) {
		// Both skus and shipOptions are non-null lists after this constructor; non-object
		// ship-option entries are skipped, while each SKU entry is read as a string.
		skus = new ArrayList<String>();
		JSONArray array = json.optJSONArray(JSON_SKUS);
		for (int i = 0; array != null && i < array.length(); i++) {
			skus.add(array.optString(i));
		}
		name = json.optString(JSON_NAME);
		productName = json.optString(JSON_PRODUCT_NAME);
		shipOptions = new ArrayList<ShipOption>();
		array = json.optJSONArray(JSON_SHIP_OPTIONS);
		for (int i = 0; array != null && i < array.length(); i++) {
			if (array.optJSONObject(i) != null) {
				shipOptions.add(new ShipOption(array.optJSONObject(i)));
			}
		}
	}

	/**
	 * The first item whose SKUs contain the given one (compared ignoring case), else null.
	 */
	public static ShipItem findForSKU(List<ShipItem> shipItems, String sku) {
		if (shipItems != null && sku != null) {
			for (ShipItem shipItem : shipItems) {
				// Groups are searched in list order and the SKUs inside each group in order, so
				// when two groups list the same SKU the earlier group is returned.
				for (String s : shipItem.getSkus()) {
					if (sku.equalsIgnoreCase(s)) {
						return shipItem;
					}
				}
			}
		}
		return null;
	}

	public String getName() {
		return name;
	}

	public String getProductName() {
		return productName;
	}

	public List<ShipOption> getShipOptions() {
		return shipOptions;
	}

	public List<String> getSkus() {
		return skus;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// Skus and ShipOptions are always written, as empty arrays when the lists are empty.
			json.putOpt(JSON_SKUS, new JSONArray(skus));
			json.putOpt(JSON_NAME, name);
			json.putOpt(JSON_PRODUCT_NAME, productName);
			JSONArray array = new JSONArray();
			for (ShipOption shipOption : shipOptions) {
				array.put(shipOption.toJson());
			}
			json.putOpt(JSON_SHIP_OPTIONS, array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
