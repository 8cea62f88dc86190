package print.io.photosource.impl.facebook;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookActivity;

import d.e.a_2;
import d.e.f_2;
import d.e.h_2;
import d.e.j_2;
import d.e.k0.e_2;
import d.e.k0.r;
import d.e.l0.g_2;
import d.e.l0.i_2;
import d.e.l0.l_2;
import d.e.l0.m_2;
import d.e.l0.o;
import d.e.y;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.PIO;
import print.io.StringUtils;
import print.io.photosource.PhotoSource;
import print.io.superactivities.SuperActivity;

/**
 * Activity that runs the Facebook login flow and reports the outcome through the static onComplete
 * callback.
 */
public class Facebook extends SuperActivity {

	public static void authorize(Activity ctx, PhotoSource.AuthorizationCompleteCallback onComplete) {
		// Only one pending callback is held; a second authorize call replaces the first.
		Facebook.onComplete = onComplete;

		String errorMessage = "Facebook application ID is not set.";
		if (StringUtils.isNotEmpty(PIO.getRestoredPIOConfig(ctx).getFacebookAppId())) {
			try {
				// Probes for the SDK by class name so a build without it reports an error instead
				// of crashing.
				Class.forName("d.e.m");
				ctx.startActivity(new Intent(ctx, Facebook.class));
				return;
			} catch (ClassNotFoundException e) {
				errorMessage = "Facebook SDK is not properly configured.";
			}
		}
		// Reached only when the app id is empty or the SDK class is absent; the callback runs
		// synchronously.
		complete(false, false, errorMessage);
	}

	public static boolean isAuthorized(Context ctx) {
		if (StringUtils.isNotEmpty(PIO.getRestoredPIOConfig(ctx).getFacebookAppId()))
			try {
				Class.forName("d.e.a");
				a_2 accessToken = a_2.b();
				// Authorized only when a token exists and its permissions include user_photos.
				return accessToken != null && accessToken.b.contains("user_photos");
			} catch (ClassNotFoundException e) {
			}

		return false;
	}

	public static void logout() {
		try {
			Class.forName("d.e.l0.m");
			m_2.a();
			// clear the current access token and profile
			a_2.a((a_2) null);
			y.a(null);
			return;
		} catch (ClassNotFoundException e) {
		}
	}

	public static PhotoSource.AuthorizationCompleteCallback onComplete;

	public static void complete(boolean isCanceled, boolean isSuccess, String error) {
		// The callback is cleared after one call, so later cancel or error paths are ignored once
		// it has fired.
		PhotoSource.AuthorizationCompleteCallback callback = onComplete;
		if (callback != null) {
			callback.call(isCanceled, isSuccess, error);
			onComplete = null;
		}
	}

	public f_2 callbackManager;

	@Override
	public void onBackPressed() {
		// Cancel is reported before the activity closes, since no login result will arrive.
		complete(true, false, null);
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			Class.forName("d.e.m");
			d.e.m_2.c(getApplicationContext());
		} catch (ClassNotFoundException e) {
			complete(false, false, "Facebook SDK is not properly configured.");
			finish();
			return;
		}

		// Repeated initialization after the probe succeeds; both calls use the application
		// context.
		d.e.m_2.c(getApplicationContext());
		callbackManager = new e_2();

		// register the login result callback
		m_2 loginManager = m_2.a();
		h_2<o> loginCallback = new h_2<o>() {
			@Override
			public void onCancel() {
				complete(true, false, null);
				finish();
			}

			@Override
			public void onError(j_2 error) {
				complete(false, false, error.getMessage());
				finish();
			}

			@Override
			public void onSuccess(o loginResult) {
				complete(false, true, null);
				finish();
			}
		};
		if (!(callbackManager instanceof e_2)) {
			throw new j_2("Unexpected CallbackManager, please use the provided Factory.");
		}
		e_2 callbackManagerImpl = (e_2) callbackManager;
		// The login callback is keyed by the login request code so onActivityResult can find it.
		int loginRequestCode = e_2.b_2.Login.a();
		d.e.l0.j_2 loginCallbackWrapper = new d.e.l0.j_2(loginManager, loginCallback);
		r.a(loginCallbackWrapper, "callback");
		callbackManagerImpl.a.put(loginRequestCode, loginCallbackWrapper);

		// log in with read permissions
		m_2 readLoginManager = m_2.a();
		Collection<String> permissions = Arrays.asList("user_photos");
		if (permissions != null) {
			for (String permission : permissions) {
				// Only read permissions are allowed here; a publish or manage permission throws.
				if (m_2.a(permission)) {
					throw new j_2(String.format("Cannot pass a publish or manage permission (%s) to a request for read authorization",
							permission));
				}
			}
		}
		g_2.d_2 request = new g_2.d_2(readLoginManager.a,
				Collections.unmodifiableSet(permissions != null ? new HashSet<String>(permissions) : new HashSet<String>()),
				readLoginManager.b, d.e.m_2.b(), UUID.randomUUID().toString());
		// Marks the request as reauthorization when a token already exists.
		request.f = a_2.b() != null;
		r.a(this, "activity");
		readLoginManager.c = request;
		readLoginManager.d_4 = new HashMap<>();

		g_2.d_2 pendingRequest = readLoginManager.c;
		i_2 logger;
		if (pendingRequest == null) {
			logger = null;
		} else {
			logger = readLoginManager.e;
			// A new logger is created when none exists or its id differs from the pending
			// request's.
			if (logger == null || !logger.b.equals(pendingRequest.d_4)) {
				logger = new i_2(this, readLoginManager.c.d_4);
			}
		}
		readLoginManager.e = logger;
		if (logger != null) {
			g_2.d_2 loggedRequest = readLoginManager.c;
			if (loggedRequest != null) {
				Bundle parameters = i_2.a(loggedRequest.e);
				try {
					JSONObject extras = new JSONObject();
					extras.put("login_behavior", loggedRequest.a.toString());
					extras.put("request_code", g_2.g());
					extras.put("permissions", TextUtils.join(",", loggedRequest.b));
					extras.put("default_audience", loggedRequest.c.toString());
					extras.put("isReauthorize", loggedRequest.f);
					if (logger.c != null) {
						extras.put("facebookVersion", logger.c);
					}
					// Login parameters are sent as a JSON string; a JSONException drops only the
					// extras, not the start event.
					parameters.putString("6_extras", extras.toString());
				} catch (JSONException e) {
				}
				logger.a.a("fb_mobile_login_start", null, parameters, true);
			}
		}

		e_2.a(e_2.b_2.Login.a(), new l_2(readLoginManager));

		Intent intent = new Intent();
		intent.setClass(d.e.m_2.a(), FacebookActivity.class);
		intent.setAction(request.a.toString());
		intent.putExtras(d.e.l0.h_2.a(request));
		boolean started = false;
		// The activity is started only if the intent resolves, avoiding ActivityNotFoundException
		// when it is missing from the manifest.
		if (d.e.m_2.a().getPackageManager().resolveActivity(intent, 0) != null) {
			try {
				startActivityForResult(intent, g_2.g());
				started = true;
			} catch (ActivityNotFoundException e) {
			}
		}
		// Records whether the login activity started; on failure the pending request is cleared
		// and the error is thrown out of onCreate.
		readLoginManager.d_4.put("try_login_activity", started ? "1" : "0");
		if (!started) {
			j_2 error = new j_2("Log in attempt failed: FacebookActivity could not be started. Please make sure you added FacebookActivity to the AndroidManifest.");
			readLoginManager.a(g_2.e_2.b_2.ERROR, null, error);
			readLoginManager.c = null;
			throw error;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// dispatch to the callback registered for this request code, or to the static one
		e_2.a_2 callback = ((e_2) callbackManager).a.get(requestCode);
		if (callback != null) {
			callback.a(resultCode, data);
		} else {
			e_2.a_2 staticCallback = e_2.a(Integer.valueOf(requestCode));
			if (staticCallback != null) {
				staticCallback.a(resultCode, data);
			}
		}
	}

}
