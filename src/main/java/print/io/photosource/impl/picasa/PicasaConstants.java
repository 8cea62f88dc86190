/*
 * Holds fixed values for the Picasa source: shared preference keys for the saved token and account
 * name, its service id, the account type and token scope passed to AccountManager, and the feed
 * URLs.
 */
package print.io.photosource.impl.picasa;

public interface PicasaConstants {
	
	public interface Prefs {
		static final String AUTH_TOKEN = "com.picture.app.prefs.picasa_google_auth_token";
		static final String ACCOUNT_NAME = "com.picture.app.prefs.picasa_google_account_name";		
	}
	
	static final int SERVICE_ID = 20;
	static final String ACCOUNT_TYPE = "com.google";
	static final String AUTH_TOKEN_TYPE = "oauth2:https://picasaweb.google.com/data/";
	
	/**
	 * The %s placeholder sits in the albumid path segment.
	 */
	static final String URL_GET_ALBUM_PHOTOS = "https://picasaweb.google.com/data/feed/api/user/default/albumid/%s";
	static final String URL_GET_ALBUMS = "https://picasaweb.google.com/data/feed/api/user/default";
	static final String URL_DEFAULT_ALBUM = "https://picasaweb.google.com/data/feed/api/user/default/albumid/default";
}
