/*
 * Shared constants for the Photobucket code: a service id, a fallback album title, the preference
 * keys under which credentials are stored, and the field names of the token refresh request.
 */
package print.io.photosource.impl.photobucket;

public interface PhotobucketConstants {

	public static final int SERVICE_ID = 22;

	/**
	 * Shown for albums whose title is empty.
	 */
	public static final String PHOTOBUCKET_DEFAULT_ALBUM_TITLE = "Your Bucket";

	/**
	 * Keys read and written by the Photobucket get and save helpers. Changing one makes values
	 * stored under the old key unreadable.
	 */
	static interface Prefs {
		public static final String ACCESS_TOKEN = "com.picture.app.prefs.photobucket_access_token";
		public static final String BASE_API_URL = "com.picture.app.prefs.photobucket_base_api_url";
		public static final String REFRESH_TOKEN = "com.picture.app.prefs.photobucket_refresh_token";
		public static final String USERNAME = "com.picture.app.prefs.photobucket_username";
	}
	
	/**
	 * Form field names sent by refreshToken in its token request.
	 */
	static interface Params {
		public static final String CLIENT_ID = "client_id";
		public static final String CLIENT_SECRET = "client_secret";
		public static final String GRANT_TYPE = "grant_type";
		public static final String REFRESH_TOKEN = "refresh_token";
	}

}
