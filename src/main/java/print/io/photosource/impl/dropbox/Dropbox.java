/*
 * Runs the sign-in screen and keeps the resulting access token in the app preferences, where
 * isAuthorized, asyncGetPath and logout read or remove it. authorize stores the caller's callback
 * in a static field and starts this activity, and onCreate loads the authorize page with the
 * consumer key and the callback URI. The WebView's URL hook catches the redirect to that URI,
 * saves the token and reports through complete; the back button reports a cancel. Both paths clear
 * the static callback, so it fires at most once per authorize call.
 */
package print.io.photosource.impl.dropbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;

import print.io.AsyncRestClient;
import print.io.HttpUtils;
import print.io.ViewUtils;
import print.io.photosource.PhotoSource;
import print.io.superactivities.SuperActivity;

/**
 * Dropbox sign-in (OAuth 2 token flow in a WebView, the token comes back in the redirect's
 * fragment), the stored token, and signed folder listings.
 */
@SuppressLint("SetJavaScriptEnabled")
public class Dropbox extends SuperActivity {

	public static final String URL_AUTHORIZE = "https://www.dropbox.com/1/oauth2/authorize";
	public static final String URL_ROOT = "https://api.dropbox.com/1/metadata/dropbox/";
	public static final String PREF_ACCESS_TOKEN = "com.picture.app.prefs.dropbox_token";
	public static final String EXTRA_CONSUMER_KEY = "CONSUMER_KEY";

	/**
	 * Static so the launched activity, which has no reference to its caller, can reach the
	 * callback; a second authorize before completion replaces the first callback.
	 */
	public static PhotoSource.AuthorizationCompleteCallback onComplete;

	public static void authorize(Activity activity, PhotoSource.AuthorizationCompleteCallback callback,
			String consumerKey, String consumerSecret) {
		onComplete = callback;
		activity.startActivity(new Intent(activity, Dropbox.class).putExtra(EXTRA_CONSUMER_KEY, consumerKey));
	}

	public static String getAccessToken(Context context) {
		// Null means not signed in; isAuthorized depends on exactly this default.
		return ViewUtils.getPreferences(context).getString(PREF_ACCESS_TOKEN, null);
	}

	public static boolean isAuthorized(Context context) {
		return getAccessToken(context) != null;
	}

	public static void logout(Context context) {
		// commit writes the removal synchronously, so isAuthorized is false as soon as this
		// returns.
		ViewUtils.getPreferences(context).edit().remove(PREF_ACCESS_TOKEN).commit();
	}

	/** Lists a folder (its metadata URL; null for the root), signed with the stored token. */
	public static void asyncGetPath(Context context, String path, AsyncRestClient.Callback callback,
			String consumerKey, String consumerSecret) {
		AsyncRestClient client = new AsyncRestClient(consumerKey, consumerSecret, getAccessToken(context), null);
		client.execute(AsyncRestClient.HttpMethod.GET, path == null ? URL_ROOT : path, null, callback);
	}

	public static String getCallbackUri(String consumerKey) {
		// The URI is built from the consumer key, so onCreate and the redirect check must use the
		// same key from the intent extra.
		return "db-" + consumerKey + "://1/connect";
	}

	private static void complete(boolean cancelled, boolean success, String message) {
		if (onComplete != null) {
			onComplete.call(cancelled, success, message);
			// Cleared after the call so a later back press or redirect cannot report a second
			// time.
			onComplete = null;
		}
	}

	@Override
	public void onBackPressed() {
		complete(true, false, null);
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String callbackUri = getCallbackUri(getIntent().getStringExtra(EXTRA_CONSUMER_KEY));
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any URL that is not the callback is loaded in this same WebView, keeping the
				// whole sign-in flow inside the activity.
				if (!url.startsWith(callbackUri)) {
					view.loadUrl(url);
					return true;
				}
				// e.g. db-KEY://1/connect#access_token=T&token_type=bearer&uid=1
				String token = Uri.parse(callbackUri + "?" + Uri.parse(url).getFragment()).getQueryParameter("access_token");
				if (token != null) {
					ViewUtils.getPreferences(Dropbox.this).edit().putString(PREF_ACCESS_TOKEN, token).commit();
				}
				// On failure the error is read from the redirect's real query string, and message
				// is null on success.
				complete(false, token != null, token != null ? null : Uri.parse(url).getQueryParameter("error"));
				// The activity finishes after reporting, so the sign-in screen closes on success
				// and failure alike.
				finish();
				return true;
			}
		});
		Bundle params = new Bundle();
		params.putString("response_type", "token");
		params.putString("client_id", getIntent().getStringExtra(EXTRA_CONSUMER_KEY));
		params.putString("redirect_uri", callbackUri);
		String url = null;
		try {
			url = HttpUtils.buildUrl(URL_AUTHORIZE, params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The URL passes through AsyncRestClient.route before loading, as the request URLs do.
		webView.loadUrl(AsyncRestClient.route(url));
		setContentView(webView);
	}
}
