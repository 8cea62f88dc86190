/*
 * Runs Instagram's implicit-grant login in a full-screen WebView activity. authorize starts the
 * activity with the client id and redirect URI as extras and stores the caller's callback in a
 * static field. onCreate loads the authorize URL. When the WebView is sent to the redirect URI,
 * the access_token in the fragment is saved to preferences. The callback then fires and the
 * activity closes. A back press or load error also fires the callback. Every path clears the
 * static callback after calling it, so it fires at most once per authorize. The other static
 * methods read and remove the saved token.
 */
package print.io.photosource.impl.instagram;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;

import print.io.AsyncRestClient;
import print.io.HttpUtils;
import print.io.StringUtils;
import print.io.ViewUtils;
import print.io.Logger;
import print.io.photosource.PhotoSource;
import print.io.superactivities.SuperActivity;

@SuppressLint("SetJavaScriptEnabled")
public class Instagram extends SuperActivity {
	/**
	 * This is static, so it lives beyond the activity instance. A second authorize before the
	 * first ends replaces the first callback.
	 */
	public static PhotoSource.AuthorizationCompleteCallback onComplete;
	public WebView webView;

	public static void authorize(Context context,
			PhotoSource.AuthorizationCompleteCallback onComplete, String clientId,
			String callbackUri) {
		Intent intent = new Intent(context, Instagram.class);
		intent.putExtra(InstagramConstants.Extras.CLIENT_ID, clientId);
		intent.putExtra(InstagramConstants.Extras.CALLBACK_URI, callbackUri);
		context.startActivity(intent);

		Instagram.onComplete = onComplete;
	}

	private void dealWithResponse(Uri uri, String callbackUri) {
		// Fires only for the configured redirect URI. Other URLs are ignored here.
		if (uri != null && uri.toString().startsWith(callbackUri)) {
			// The access token is carried in the URI fragment
			boolean done = false;
			String fragment = uri.getFragment();
			String access_token = null;
			if (fragment != null) {
				String access_token_string = "access_token=";
				int startIndex = fragment.indexOf(access_token_string);
				if (startIndex != -1) {
					// The token is the whole rest of the fragment after "access_token=". For
					// example, "access_token=abc123" gives "abc123".
					int endIndex = startIndex + access_token_string.length();
					access_token = fragment.substring(endIndex);
					saveAccessToken(access_token);
					done = true;
				}
			}
			if (onComplete != null) {
				// This reports a non-cancelled result. done is true only when a token was found
				// and saved. Otherwise the token passed is null.
				onComplete.call(false, done, access_token);
				onComplete = null;
			}

			finish();
		}
	}

	public static String getAccessToken(Context context) {
		return ViewUtils.getPreferences(context).getString(InstagramConstants.Prefs.ACCESS_TOKEN, null);
	}

	public static boolean isAuthorized(Context context) {
		// A missing preference (null) or an empty string both count as logged out.
		return StringUtils.isNotEmpty(getAccessToken(context));
	}

	public static void logout(Context context) {
		// Only the token is removed. WebView cookies are cleared later, when onCreate next finds
		// no token.
		ViewUtils.getPreferences(context).edit().remove(InstagramConstants.Prefs.ACCESS_TOKEN).commit();
	}

	private void saveAccessToken(String accessToken) {
		ViewUtils.getPreferences(this).edit().putString(InstagramConstants.Prefs.ACCESS_TOKEN, accessToken)
				.commit();
	}

	@Override
	public void onBackPressed() {
		if (onComplete != null) {
			// A back press reports as cancelled, the only path that passes true first. It reports
			// no token.
			onComplete.call(true, false, null);
			onComplete = null;
		}
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.requestFocus(View.FOCUS_DOWN);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true for every URL stops the WebView's own navigation. Non-redirect
				// URLs are reloaded explicitly, and the redirect URL is never loaded; it is only
				// parsed.
				final String callBackUri = getIntent().getStringExtra(
						InstagramConstants.Extras.CALLBACK_URI);
				if (url.startsWith(callBackUri)) {
					dealWithResponse(Uri.parse(url), callBackUri);
				} else {
					view.loadUrl(url);
				}
				// Return true anyways
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Logger.error(
						Instagram.class,
						"Error:" + errorCode + ":" + description + ":"
								+ failingUrl);
				if (onComplete != null) {
					// On a load error the description goes in the token position and done is
					// false, so callers must check the flag before using the third value.
					onComplete.call(false, false, description);
					onComplete = null;
				}
				finish();
			}
		});

		Bundle parameters = new Bundle();
		parameters.putString("client_id",
				getIntent().getStringExtra(InstagramConstants.Extras.CLIENT_ID));
		parameters.putString("redirect_uri",
				getIntent().getStringExtra(InstagramConstants.Extras.CALLBACK_URI));
		// "token" asks for the implicit flow, in which the token comes back in the redirect URI's
		// fragment. dealWithResponse depends on this.
		parameters.putString("response_type", "token");

		String url = null;
		try {
			url = HttpUtils.buildUrl(InstagramConstants.URL_AUTHORIZE,
					parameters);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Start from a clean web session when no access token is stored
		if (StringUtils.isEmpty(getAccessToken(this))) {
			// Clearing the cache, history and cookies forces a fresh sign-in after logout instead
			// of reusing a live Instagram web session.
			webView.clearCache(true);
			webView.clearHistory();
			ViewUtils.clearCookies(this);
		}

		webView.loadUrl(AsyncRestClient.route(url));

		// Now make the activity content our web-view
		setContentView(webView);
	}
}
