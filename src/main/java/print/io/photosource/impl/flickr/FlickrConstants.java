/*
 * Fixed endpoints, Intent extra names and SharedPreferences keys shared by the Flickr login
 * activity and its REST helpers. They cover the REST host and the three OAuth steps: request
 * token, authorize and access token.
 */
package print.io.photosource.impl.flickr;

public interface FlickrConstants {
    public static final int SERVICE_ID = 19;

    public static final String URL_API_HOST = "https://api.flickr.com/services/rest/";
    /**
     * A String.format pattern with four %s slots that ends in an underscore.
     */
    public static final String URL_COMMON = "http://farm%s.staticflickr.com/%s/%s_%s_";
    public static final String URL_REQUEST_TOKEN = "https://www.flickr.com/services/oauth/request_token";
    public static final String URL_ACCESS_TOKEN = "https://www.flickr.com/services/oauth/access_token";
    public static final String URL_AUTHORIZE = "https://www.flickr.com/services/oauth/authorize";
    /**
     * Sent as oauth_callback and matched with startsWith, so any redirect that begins with it ends
     * the web flow.
     */
    public static final String URL_CALLBACK = "http://x-oauthflow-flickr";

    /**
     * Carry the consumer key and secret from authorize to onCreate.
     */
    public interface Extras {
        public static final String CONSUMER_KEY = "CONSUMER_KEY";
        public static final String CONSUMER_SECRET = "CONSUMER_SECRET";
    }
    
    /**
     * Hold the saved access token, secret, username and NSID; logout removes all four.
     */
    public interface Prefs {
        public static final String ACCESS_TOKEN = "com.picture.app.prefs.flickr_token";
        public static final String ACCESS_TOKEN_SECRET = "com.picture.app.prefs.flickr_token_secret";
        public static final String USERNAME = "com.picture.app.prefs.flickr_username";
        public static final String USER_NSID = "com.picture.app.prefs.flickr_user_nsid";
    }
}
