package print.io.beans;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One block of a product's description: "Text" blocks hold one paragraph, "List" blocks hold
 * rows shown under an optional key.
 */
public class ProductInfo {
	public static final String JSON_CONTENT_TYPE = "ContentType";
	public static final String JSON_KEY = "Key";
	public static final String JSON_CONTENT = "Content";

	public String contentType;
	public String key;
	public String[] content;

	public ProductInfo(JSONObject json) {
		contentType = json.optString(JSON_CONTENT_TYPE);
		// A missing key stays null, which the details screens test for.
		key = json.optString(JSON_KEY, null);
		JSONArray contentArray = json.optJSONArray(JSON_CONTENT);
		// A missing Content array gives an empty array, never null, so toJson can loop over it.
		content = new String[contentArray != null ? contentArray.length() : 0];
		for (int i = 0; i < content.length; i++) {
			// Non-string entries are stored as their string form.
			content[i] = contentArray.optString(i);
		}
	}

	/**
	 * Counts the entries whose content type equals the given one, ignoring case.
	 */
	public static int countWhereContentType(List<ProductInfo> infos, String contentType) {
		int count = 0;
		if (infos != null) {
			for (ProductInfo info : infos) {
				// contentType must be non-null. A null list counts 0.
				if (contentType.equalsIgnoreCase(info.getContentType())) {
					count++;
				}
			}
		}
		return count;
	}

	public String[] getContent() {
		return content;
	}

	public String getContentType() {
		return contentType;
	}

	public String getKey() {
		return key;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt(JSON_CONTENT_TYPE, contentType);
			json.putOpt(JSON_KEY, key);
			JSONArray contentArray = new JSONArray();
			for (String s : content) {
				contentArray.put(s);
			}
			json.putOpt(JSON_CONTENT, contentArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
