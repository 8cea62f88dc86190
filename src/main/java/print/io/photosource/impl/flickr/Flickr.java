/*
 * Runs the Flickr OAuth 1.0a login in a WebView activity and sends the REST calls for photo sets
 * and photos. onCreate builds the shared client and asks for a request token, and
 * parseRequestToken then loads the authorize page. When the WebView reaches the callback URL,
 * dealWithResponse trades the verifier for an access token, and finishAuthorizationProcess saves
 * it to SharedPreferences and reports through the static callback. The static asyncRestClient and
 * onAuthorizationComplete are shared by the static helpers and the activity instance. Each
 * reporting path clears the callback after calling it, so it fires at most once per login.
 */
package print.io.photosource.impl.flickr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import print.io.AsyncRestClient;
import print.io.AsyncRestClient.Callback;
import print.io.AsyncRestClient.HttpMethod;
import print.io.Logger;
import print.io.ViewUtils;
import print.io.StringUtils;
import print.io.HttpUtils;
import print.io.photosource.PhotoSource.AuthorizationCompleteCallback;
import print.io.superactivities.SuperActivity;

/**
 * Needed because onCreate enables JavaScript on the WebView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class Flickr extends SuperActivity {	
	
	/**
	 * Set by authorize. Every exit of the activity calls it and then nulls it, so a later event
	 * cannot report twice.
	 */
	public static AuthorizationCompleteCallback onAuthorizationComplete;
	/**
	 * One client serves every Flickr call, and onCreate replaces it. Its token changes from the
	 * request token to the access token during login, and logout nulls it so getAsyncRestClient
	 * rebuilds it.
	 */
	public static AsyncRestClient asyncRestClient;
	public WebView webView;
	
	/**
	 * Posts flickr.photosets.getPhotos for one set, asking for plain JSON (nojsoncallback=1) plus
	 * the original format, dimensions and URL. If no client exists yet, it returns without calling
	 * the callback.
	 */
	public static void asyncGetAlbumPhotos(
			String albumId, 
			int page, 
			int perPage, 
			Context context, 
			Callback callback, String consumerKey, String consumerSecret) {
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "flickr.photosets.getPhotos"));
		params.add(new BasicNameValuePair("format", "json"));
		params.add(new BasicNameValuePair("nojsoncallback", "1"));
		params.add(new BasicNameValuePair("photoset_id", albumId));
		params.add(new BasicNameValuePair("page", Integer.toString(page)));
		params.add(new BasicNameValuePair("per_page", Integer.toString(perPage)));
		params.add(new BasicNameValuePair("media", "photos"));
		params.add(new BasicNameValuePair("extras", "original_format,o_dims,url_o"));
		
		AsyncRestClient rc = getAsyncRestClient(context, consumerKey, consumerSecret);
		if (rc == null) return;
		rc.execute(HttpMethod.POST, FlickrConstants.URL_API_HOST, params, callback);
	}
	
	/**
	 * Posts flickr.photosets.getList for one page of the user's sets. It has the same no-client
	 * behavior as above.
	 */
	public static void asyncGetAlbumsList(
			int page, 
			int perPage, 
			Context context, 
			Callback callback, String consumerKey, String consumerSecret) {
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "flickr.photosets.getList"));
		params.add(new BasicNameValuePair("format", "json"));
		params.add(new BasicNameValuePair("nojsoncallback", "1"));
		params.add(new BasicNameValuePair("page", Integer.toString(page)));
		params.add(new BasicNameValuePair("per_page", Integer.toString(perPage)));
		
		AsyncRestClient rc = getAsyncRestClient(context, consumerKey, consumerSecret);
		if (rc == null) return;
		rc.execute(HttpMethod.POST, FlickrConstants.URL_API_HOST, params, callback);
	}
	
	/**
	 * Posts flickr.photos.search with user_id "me", which lists the authorized user's own photos
	 * page by page.
	 */
	public static void asyncGetPhotos(
			int page, 
			int perPage, 
			Context context, 
			Callback callback, 
			String consumerKey, 
			String consumerSecret) {
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "flickr.photos.search"));
		params.add(new BasicNameValuePair("format", "json"));
		params.add(new BasicNameValuePair("nojsoncallback", "1"));
		params.add(new BasicNameValuePair("user_id", "me"));
		params.add(new BasicNameValuePair("page", Integer.toString(page)));
		params.add(new BasicNameValuePair("per_page", Integer.toString(perPage)));
		params.add(new BasicNameValuePair("media", "photos"));
		params.add(new BasicNameValuePair("extras", "original_format,o_dims,url_o"));

		AsyncRestClient rc = getAsyncRestClient(context, consumerKey, consumerSecret);
		if (rc == null) return;
		rc.execute(HttpMethod.POST, FlickrConstants.URL_API_HOST, params, callback);
	}

	/**
	 * Starts this activity with the consumer key and secret as extras, and keeps the callback in
	 * the static field that the activity reports to.
	 */
	public static void authorize(
		Context c, 
		AuthorizationCompleteCallback callback, 
		String consumerKey, 
		String consumerSecret) {
		
		Intent intent = new Intent(c, Flickr.class);
		intent.putExtra(FlickrConstants.Extras.CONSUMER_KEY, consumerKey);
		intent.putExtra(FlickrConstants.Extras.CONSUMER_SECRET, consumerSecret);
		c.startActivity(intent);
		Flickr.onAuthorizationComplete = callback;
	}
	
	/**
	 * A URI outside the callback prefix reports failure with its text and closes the activity.
	 * Otherwise the redirect's oauth_token is set on the shared client and the verifier is posted
	 * to the access-token endpoint. The reply, or null on failure, goes to
	 * finishAuthorizationProcess.
	 */
	private void dealWithResponse(Uri uri) {
		if (uri == null || !uri.toString().startsWith(FlickrConstants.URL_CALLBACK)) {
			if (Flickr.onAuthorizationComplete != null) {
				Flickr.onAuthorizationComplete.call(false, false, uri.toString());
				Flickr.onAuthorizationComplete = null;
			}
			finish();
		} else {
			Callback callback = new Callback() {
				@Override
				public void onRequestComplete(boolean success, String response) {
					if (success) {
						finishAuthorizationProcess(response);
					} else {
						finishAuthorizationProcess(null);
					}
				}
			};

			String oauthToken = uri.getQueryParameter("oauth_token");
			String oauthVerifier = uri.getQueryParameter("oauth_verifier");

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("oauth_verifier", oauthVerifier));			

			asyncRestClient.setAccessToken(oauthToken);
			asyncRestClient.execute(HttpMethod.POST, FlickrConstants.URL_ACCESS_TOKEN, params, callback);
		}
	}

	/**
	 * Parses the form-encoded access-token reply. Any non-null reply counts as success; missing
	 * keys are saved as null. The token and secret are saved, then applied to the shared client.
	 * The report uses cancelled=false and the user's full name as the message, and the activity
	 * closes on every path.
	 */
	private void finishAuthorizationProcess(String response) {
		Bundle values = new Bundle();
		boolean isSuccess = false;

		String msg = null;

		if (response != null) {
			String[] pairs = response.split("&");
			for (String pair : pairs) {
				if (pair == null || !pair.contains("=")) continue;
				// For example, "oauth_token=abc" stores key oauth_token with value abc, while "x="
				// splits into one part and is dropped.
				String[] splitPair = pair.split("=");
				if (splitPair.length > 1) values.putString(splitPair[0], splitPair[1]);
			}
			
			msg = values.getString("fullname");

			isSuccess = true;

			String token = values.getString("oauth_token");
			String tokenSecret = values.getString("oauth_token_secret");
			String usernsid = values.getString("user_nsid");
			String username = values.getString("username");

			saveAccessToken(token);
			saveAccessTokenSecret(tokenSecret);
			saveUserNsid(usernsid);
			saveUsername(username);
			// the shared client still holds the request token; the REST calls need the access token
			asyncRestClient.setAccessToken(token);
			asyncRestClient.setAccessTokenSecret(tokenSecret);
		}		

		if (Flickr.onAuthorizationComplete != null) {
			Flickr.onAuthorizationComplete.call(false, isSuccess, msg);
			Flickr.onAuthorizationComplete = null;
		}
		finish();
	}
	
	/**
	 * Returns null before login or after logout.
	 */
	public static String getAccessToken(Context context) {
		return ViewUtils.getPreferences(context).getString(FlickrConstants.Prefs.ACCESS_TOKEN, null);
	}
	
	public static String getAccessTokenSecret(Context context) {
		return ViewUtils.getPreferences(context).getString(FlickrConstants.Prefs.ACCESS_TOKEN_SECRET, null);
	}
	
	/**
	 * Returns the shared client, building it from the stored tokens on first use. With no stored
	 * token, it starts authorize and returns the field as it is, which is null because the
	 * activity starts later. The client is built only when the login callback succeeds, so that
	 * first call is not sent.
	 */
	public static AsyncRestClient getAsyncRestClient(
			final Context context, 
			final String consumerKey, 
			final String consumerSecret) {
		
		if (asyncRestClient == null) {
			if (asyncRestClient == null) {
				SharedPreferences prefs = ViewUtils.getPreferences(context);
				String token = prefs.getString(FlickrConstants.Prefs.ACCESS_TOKEN, null);
				String tokenSecret = prefs.getString(FlickrConstants.Prefs.ACCESS_TOKEN_SECRET, null);
				
				if (token == null) {
					authorize(
							context, 
							new AuthorizationCompleteCallback() {
								
								@Override
								public void call(boolean cancelled, boolean success, String message) {
									// A cancelled or failed login builds nothing here. The tokens
									// are reread from preferences, where
									// finishAuthorizationProcess committed them before calling
									// back.
									if (cancelled || !success) return;
									SharedPreferences prefs = ViewUtils.getPreferences(context);
									String token = prefs.getString(FlickrConstants.Prefs.ACCESS_TOKEN, null);
									String tokenSecret = prefs.getString(FlickrConstants.Prefs.ACCESS_TOKEN_SECRET, null);
									asyncRestClient = new AsyncRestClient(consumerKey, consumerSecret, token, tokenSecret);
								}
							},
							consumerKey, 
							consumerSecret);
				} else {				
					asyncRestClient = new AsyncRestClient(consumerKey, consumerSecret, token, tokenSecret);
				}
			}
		}
		
		return asyncRestClient;
	}

	public static String getUserNsid(Context context) {
		return ViewUtils.getPreferences(context).getString(FlickrConstants.Prefs.USER_NSID, null);
	}
	
	public static String getUsername(Context context) {
		return ViewUtils.getPreferences(context).getString(FlickrConstants.Prefs.USERNAME, null);
	}

	/**
	 * Checks only for a non-empty stored token, not whether Flickr still accepts it.
	 */
	public static boolean isAuthorized(Context context) {
		return StringUtils.isNotEmpty(Flickr.getAccessToken(context));
	}

	/**
	 * Removes all four saved values and drops the client. The next API call then finds no token
	 * and starts authorize again.
	 */
	public static void logout(Context context) {
		SharedPreferences prefs = ViewUtils.getPreferences(context);
		prefs.edit().remove(FlickrConstants.Prefs.USERNAME).commit();
		prefs.edit().remove(FlickrConstants.Prefs.USER_NSID).commit();
		prefs.edit().remove(FlickrConstants.Prefs.ACCESS_TOKEN_SECRET).commit();
		prefs.edit().remove(FlickrConstants.Prefs.ACCESS_TOKEN).commit();
		asyncRestClient = null;
	}
	
	/**
	 * Goes ahead only when oauth_callback_confirmed is "true". The request token and secret are
	 * put into the shared client to sign the later access-token call, and the authorize URL
	 * carrying oauth_token is loaded through AsyncRestClient.route. Any other reply reports
	 * failure with the raw text and closes.
	 */
	private void parseRequestToken(String response) {
		Bundle values = new Bundle();
		boolean error = true;

		if (response != null) {
			String[] pairs = response.split("&");
			for (String pair : pairs) {
				if (pair == null || !pair.contains("=")) continue;
				String[] splitPair = pair.split("=");
				if (splitPair.length > 1) values.putString(splitPair[0], splitPair[1]);
			}

			if ("true".equals(values.getString("oauth_callback_confirmed"))) {
				// You can now build your browser url
				String requestToken = values.getString("oauth_token");				
				String requestTokenSecret = values.getString("oauth_token_secret");				
				asyncRestClient.setAccessToken(requestToken);
				asyncRestClient.setAccessTokenSecret(requestTokenSecret);

				// This will redirect your user to the authorization page
				
				Bundle urlParams = new Bundle();
				urlParams.putString("oauth_token", requestToken);
				String url = null;
				
				try {
					url = HttpUtils.buildUrl(FlickrConstants.URL_AUTHORIZE, urlParams);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				// With no stored access token, the WebView cache, history and cookies are cleared
				// so the authorize page opens without an earlier web session.
				if (StringUtils.isEmpty(getAccessToken(this))) {
					webView.clearCache(true);
					webView.clearHistory();
					ViewUtils.clearCookies(this);
				}
				webView.loadUrl(AsyncRestClient.route(url));
				setContentView(webView);
				error = false;
			}
		}

		if (error) {
			if (onAuthorizationComplete != null) {
				onAuthorizationComplete.call(false, false, response);
				onAuthorizationComplete = null;
			}
			finish();
		}
	}

	// Shared Preferences

	private void saveAccessToken(String token) {
		ViewUtils.getPreferences(this).edit().putString(
				FlickrConstants.Prefs.ACCESS_TOKEN, token).commit();
	}
	
	private void saveAccessTokenSecret(String tokenSecret) {
		ViewUtils.getPreferences(this).edit().putString(
				FlickrConstants.Prefs.ACCESS_TOKEN_SECRET, tokenSecret).commit();
	}

	private void saveUserNsid(String usernsid) {
		ViewUtils.getPreferences(this).edit().putString(
				FlickrConstants.Prefs.USER_NSID, usernsid).commit();
	}

	private void saveUsername(String username) {
		ViewUtils.getPreferences(this).edit().putString(
				FlickrConstants.Prefs.USERNAME, username).commit();
	}

	/**
	 * The only path that reports cancelled=true.
	 */
	@Override
	public void onBackPressed() {
		if (onAuthorizationComplete != null) {
			onAuthorizationComplete.call(true, false, null);
			onAuthorizationComplete = null;
		}
		super.onBackPressed();
	}

	/**
	 * Builds a new shared client from the Intent extras and any stored tokens, and sets up the
	 * WebView. It then asks for a request token with oauth_callback set to URL_CALLBACK, the
	 * prefix that shouldOverrideUrlLoading watches for.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences prefs = ViewUtils.getPreferences(this);
		String token = prefs.getString(FlickrConstants.Prefs.ACCESS_TOKEN, null);
		String tokenSecret = prefs.getString(FlickrConstants.Prefs.ACCESS_TOKEN_SECRET, null);
		
		asyncRestClient = new AsyncRestClient(
				getIntent().getStringExtra(FlickrConstants.Extras.CONSUMER_KEY),
				getIntent().getStringExtra(FlickrConstants.Extras.CONSUMER_SECRET), token, tokenSecret);

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.requestFocus(View.FOCUS_DOWN);

		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Logger.error(Flickr.class, "Error:" + errorCode + ":" + description + ":" + failingUrl);
				if (onAuthorizationComplete != null) {
					onAuthorizationComplete.call(false, false, description);
					onAuthorizationComplete = null;
				}
				finish();
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(FlickrConstants.URL_CALLBACK)) {
					dealWithResponse(Uri.parse(url));
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});

		// A failed request-token call reports the raw response as the message and closes the
		// activity.
		Callback callback = new Callback() {
			@Override
			public void onRequestComplete(boolean success, String response) {
				if (success) {
					parseRequestToken(response);
				} else {
					if (onAuthorizationComplete != null) {
						onAuthorizationComplete.call(false, false, response);
						onAuthorizationComplete = null;
					}
					Flickr.this.finish();
				}
			}
		};

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("oauth_callback", FlickrConstants.URL_CALLBACK));

		asyncRestClient.execute(HttpMethod.POST, FlickrConstants.URL_REQUEST_TOKEN, params, callback);
	}
}
