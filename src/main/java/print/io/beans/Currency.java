package print.io.beans;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A currency the API offers: its ISO code, its name and a display pattern such as "${1}", where
 * "{1}" stands for the amount.
 */
public class Currency {
	public static final String JSON_CODE = "Code";
	public static final String JSON_NAME = "Name";
	public static final String JSON_FORMAT = "Format";

	public String code;
	public String name;
	public String format;

	public Currency(JSONObject json) {
		// optString gives "" rather than null for a missing key, so these fields are never null
		// after reading JSON.
		code = json.optString(JSON_CODE);
		name = json.optString(JSON_NAME);
		format = json.optString(JSON_FORMAT);
	}

	/**
	 * Reads a currency written by toJson; an empty or unreadable string gives null.
	 */
	public static Currency fromJson(String json) {
		try {
			return new Currency(new JSONObject(json));
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Codes compare ignoring case; the first match wins, and a null list or code gives null.
	 */
	public static Currency findByCode(List<Currency> currencies, String code) {
		if (currencies != null && code != null) {
			for (Currency currency : currencies) {
				// The lookup code is the receiver, so a currency with a null code never matches
				// and causes no exception.
				if (code.equalsIgnoreCase(currency.getCode())) {
					return currency;
				}
			}
		}
		return null;
	}

	public String getCode() {
		return code;
	}

	public String getFormat() {
		return format;
	}

	public String getName() {
		return name;
	}

	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			// putOpt leaves out null fields, so the key is missing from the text rather than set
			// to null.
			json.putOpt(JSON_CODE, code);
			json.putOpt(JSON_NAME, name);
			json.putOpt(JSON_FORMAT, format);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
