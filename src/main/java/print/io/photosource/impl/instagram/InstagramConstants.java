/*
 * Holds Instagram endpoints, the service id, and the key names shared by the login activity and
 * the photo source.
 */
package print.io.photosource.impl.instagram;

public interface InstagramConstants {
	public static final String URL_GET_RECENT_MEDIA = "https://api.instagram.com/v1/users/self/media/recent";
	public static final String URL_AUTHORIZE = "https://instagram.com/oauth/authorize/";

	public static final String ERROR_TOKEN_EXCEPTION = "OAuthAccessTokenException";

	public static final int SERVICE_ID = 17;

	public interface Extras {
		/**
		 * Intent extra keys written by Instagram.authorize and read back in its onCreate.
		 */
		public static final String CLIENT_ID = "CLIENT_ID";
		public static final String CALLBACK_URI = "CALLBACK_URI";
	}

	public interface Prefs {
		/**
		 * Preferences key for the token. Renaming it would drop every stored login.
		 */
		public static final String ACCESS_TOKEN = "com.picture.app.prefs.instagram_token";
	}
}
