package print.io.photosource.impl.photobucket;

import org.json.JSONObject;

/**
 * Photobucket credentials as the print server's photobucketv2 call and the token refresh return them.
 */
public class PhotobucketAccess {

	public boolean hadError;
	public String username;
	public String baseApiUrl;
	public String accessToken;
	public String refreshToken;

	/** Null when the text is not a JSON object. */
	public static PhotobucketAccess fromJson(String json) {
		// Any failure to parse gives null instead of throwing.
		try {
			JSONObject o = new JSONObject(json);
			PhotobucketAccess access = new PhotobucketAccess();
			// A missing HadError reads as false. The string fields below stay null when their key
			// is absent, instead of becoming "".
			access.hadError = o.optBoolean("HadError");
			access.username = o.optString("username", null);
			access.baseApiUrl = o.optString("base_api_url", null);
			access.accessToken = o.optString("access_token", null);
			access.refreshToken = o.optString("refresh_token", null);
			return access;
		} catch (Exception e) {
			return null;
		}
	}

	public boolean isHadError() {
		return hadError;
	}

	public String getUsername() {
		return username;
	}

	public String getBase_api_url() {
		return baseApiUrl;
	}

	public String getAccess_token() {
		return accessToken;
	}

	public String getRefresh_token() {
		return refreshToken;
	}
}
