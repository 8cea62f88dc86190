/*
 * Runs Facebook login in a short-lived activity and reports the outcome through one static
 * callback. authorize stores the callback and starts the activity only when an app id is
 * configured and the SDK classes load; otherwise it fails at once. The activity initializes the
 * SDK, asks for the user_photos read permission and closes after a cancel, an error or a success.
 * Each of these paths calls complete, which fires the callback once and clears it. Graph requests
 * go through execute, which sends them one at a time through AsyncRestClient.route when the
 * services property is set.
 */
package print.io.photosource.impl.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import print.io.AsyncRestClient;
import print.io.PIO;
import print.io.StringUtils;
import print.io.photosource.PhotoSource;
import print.io.superactivities.SuperActivity;

public class Facebook extends SuperActivity {

	public static void authorize(Activity ctx, PhotoSource.AuthorizationCompleteCallback onComplete) {
		Facebook.onComplete = onComplete;

		String errorMessage = "Facebook application ID is not set.";
		// An empty app id keeps the first message and a missing SDK class replaces it; either way
		// the callback fails right away and the activity is never started.
		if (StringUtils.isNotEmpty(PIO.getRestoredPIOConfig(ctx).getFacebookAppId())) {
			try {
				Class.forName("com.facebook.FacebookSdk");
				ctx.startActivity(new Intent(ctx, Facebook.class));
				return;
			} catch (ClassNotFoundException e) {
				errorMessage = "Facebook SDK is not properly configured.";
			}
		}
		complete(false, false, errorMessage);
	}

	public static boolean isAuthorized(Context ctx) {
		if (StringUtils.isNotEmpty(PIO.getRestoredPIOConfig(ctx).getFacebookAppId()))
			try {
				Class.forName("com.facebook.AccessToken");
				AccessToken accessToken = AccessToken.getCurrentAccessToken();
				// A token alone is not enough: it must also carry user_photos, the permission that
				// login asks for.
				return accessToken != null && accessToken.getPermissions().contains("user_photos");
			} catch (ClassNotFoundException e) {
			}

		return false;
	}

	public static void logout() {
		try {
			Class.forName("com.facebook.login.LoginManager");
			// clears the current access token and profile
			LoginManager.getInstance().logOut();
			return;
		} catch (ClassNotFoundException e) {
		}
	}

	public static PhotoSource.AuthorizationCompleteCallback onComplete;

	public static void complete(boolean isCanceled, boolean isSuccess, String error) {
		// The callback is read into a local and cleared after the call, so a later complete, such
		// as a back press after the login callback has fired, finds null and does nothing.
		PhotoSource.AuthorizationCompleteCallback callback = onComplete;
		if (callback != null) {
			callback.call(isCanceled, isSuccess, error);
			onComplete = null;
		}
	}

	public CallbackManager callbackManager;

	@Override
	public void onBackPressed() {
		// The back press is reported as a cancel before the activity closes.
		complete(true, false, null);
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			Class.forName("com.facebook.FacebookSdk");
			useServicesSetting();
			FacebookSdk.setApplicationId(PIO.getRestoredPIOConfig(this).getFacebookAppId());
			FacebookSdk.sdkInitialize(getApplicationContext());
		} catch (ClassNotFoundException e) {
			complete(false, false, "Facebook SDK is not properly configured.");
			finish();
			return;
		}

		callbackManager = CallbackManager.Factory.create();

		// register the login result callback
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onCancel() {
				complete(true, false, null);
				finish();
			}

			@Override
			public void onError(FacebookException error) {
				complete(false, false, error.getMessage());
				finish();
			}

			@Override
			public void onSuccess(LoginResult loginResult) {
				complete(false, true, null);
				finish();
			}
		});

		// log in with read permissions
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("user_photos"));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the login activity's result to the callback manager so that the callback
		// registered in onCreate can fire.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * With the photo services setting (AsyncRestClient.route), the SDK's own requests stay on this
	 * machine and the Graph requests below go to the stand-in server.
	 */
	static void useServicesSetting() {
		if (System.getProperty(AsyncRestClient.SERVICES_URL_PROPERTY) != null) {
			FacebookSdk.setFacebookDomain("localhost");
		}
	}

	public static void execute(GraphRequest request) {
		execute(new GraphRequestBatch(request));
	}

	/** Sends the requests, one by one to the stand-in server when the setting is on. */
	public static void execute(final GraphRequestBatch batch) {
		if (System.getProperty(AsyncRestClient.SERVICES_URL_PROPERTY) == null) {
			GraphRequest.executeBatchAsync(batch);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				// The last request runs in a copy of the full batch, trimmed down to that one
				// request, so settings carried by the copied batch go only with the final request.
				// Every other request gets its own one-request batch. All requests run in order on
				// this one background thread.
				GraphRequestBatch last = new GraphRequestBatch(batch);
				for (GraphRequest request : batch) {
					GraphRequestBatch one = request == batch.get(batch.size() - 1) ? last : new GraphRequestBatch(request);
					while (one.size() > 1) {
						one.remove(0);
					}
					try {
						// The URL the SDK would use is built first and rewritten by
						// AsyncRestClient.route. The request is then sent over a new connection to
						// that address, waiting for each response before moving to the next
						// request.
						String url = GraphRequest.toHttpConnection(request).getURL().toString();
						GraphRequest.executeConnectionAndWait((HttpURLConnection) new URL(AsyncRestClient.route(url)).openConnection(), one);
					} catch (IOException e) {
						// A connection failure still completes the request, passing null to its
						// callback.
						request.getCallback().onCompleted(null);
					}
				}
			}
		}.start();
	}

}
