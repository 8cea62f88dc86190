/*
 * Holds one image entry of an order line and converts it to and from its JSON object, with no
 * other behaviour.
 */
package print.io.beans.productvariants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One image of an order line: its position, the uploaded URL and the image-manipulation settings
 * as JSON text.
 */
public class Image {
	public static final String JSON_INDEX = "Index";
	public static final String JSON_URL = "Url";
	public static final String JSON_IMG_MANIP = "ImgManip";
	public static final String JSON_THUMBNAIL_URL = "ThumbnailUrl";

	public int index;
	public String url;
	public String imgManip;
	public String thumbnailUrl;

	public Image(int index, String url, String imgManip, String thumbnailUrl) {
		this.index = index;
		this.url = url;
		this.imgManip = imgManip;
		this.thumbnailUrl = thumbnailUrl;
	}

	public Image(JSONObject json) {
		// A missing or non-numeric Index reads as 0, and missing strings read as empty strings, so
		// this constructor never leaves a field null.
		index = json.optInt(JSON_INDEX);
		url = json.optString(JSON_URL);
		imgManip = json.optString(JSON_IMG_MANIP);
		thumbnailUrl = json.optString(JSON_THUMBNAIL_URL);
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// Index is always written, even when it is 0; the string fields are left out by putOpt
			// when they are null.
			json.putOpt(JSON_INDEX, index);
			json.putOpt(JSON_URL, url);
			json.putOpt(JSON_IMG_MANIP, imgManip);
			json.putOpt(JSON_THUMBNAIL_URL, thumbnailUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
