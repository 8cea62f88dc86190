/*
 * Describes the Photobucket photo source: it keeps API settings, client credentials, tokens, the
 * username and an optional default album as public fields with matching accessors, and plugs them
 * into the generic photo source framework. Authorization checks, login and logout go through the
 * static Photobucket helper. Login is driven by a username/password dialog whose outcome is
 * forwarded to the caller's callback. The navigator it creates reads this object, notably the
 * default album id. Image downloads use plain HTTP connections that carry a fixed Referer header.
 */
package print.io.photosource.impl.photobucket;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import print.io.R;
import print.io.photosource.PhotoSource;
import print.io.photosource.PhotoSourceNavigator;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSource;
import print.io.photosource.defaultgenericimpl.DialogPhotoSourceLogin;

public class PhotobucketPhotoSource extends DefaultPhotoSource {
	public static final long serialVersionUID = 158908499304005990L;
	
	public String baseApiUrl;	
	public String clientId;
	public String clientSecret;
	public String refreshToken;
	
	/**
	 * Only this field is passed to Photobucket.isAuthorized, so it decides both the authorization
	 * state and which side menu icon is shown.
	 */
	public String accessToken;
	public String username;
	
	/**
	 * A non-empty value makes the navigator start with this album already on its folder path; null
	 * or empty leaves the path empty.
	 */
	public String defaultAlbumId;

	@Override
	public int getServiceId() {
		// Fixed numeric id the framework uses to tell this source apart from the others.
		return 22;
	}

	@Override
	public PhotoSourceNavigator<PhotobucketPhotoSource> createPhotoSourceNavigator(PhotoSourceNavigatorHolder photoSourceNavigatorHolder) {
		return new PhotobucketPhotoSourceNavigator(this, photoSourceNavigatorHolder);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getBaseApiUrl() {
		return baseApiUrl;
	}

	public String getClientId() {
		return clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public String getDefaultAlbumId() {
		return defaultAlbumId;
	}

	@Override
	public String getName(Context context) {
		return context.getString(R.string.photobucket);
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	@Override
	public Drawable getSelectImagesIcon(Context context) {
		return context.getResources().getDrawable(R.drawable.icon_photobucket_60);
	}
	
	@Override
	public Drawable getSideMenuIcon(Context context) {
		boolean isAuthorized = isAuthorized(context);
		return context.getResources().getDrawable(isAuthorized ? R.drawable.icon_side_menu_ps_photobucket_logged : R.drawable.icon_side_menu_ps_photobucket);
	}

	public String getUsername() {
		return username;
	}
	
	@Override
	public boolean isAuthorized(Context context) {
		return Photobucket.isAuthorized(context, accessToken);
	}	

	@Override
	public boolean isVisibleInSideMenu() {
		return true;
	}

	@Override
	public void login(final Activity activity, final PhotoSource.AuthorizationCompleteCallback authorizationCompleteCallback) {
		// The cast throws ClassCastException unless the activity is a FragmentActivity. The dialog
		// calls attemptLogin with the typed credentials and then reports through onCancel or
		// onLoginComplete.
		showLoginDialog((FragmentActivity) activity, new DialogPhotoSourceLogin.DialogPhotoSourceLoginCallback() {
			
			@Override
			public boolean attemptLogin(String username, String password) {		
				return Photobucket.login(activity, username, password); 
			}
			
			@Override
			public void onCancel() {
				if (authorizationCompleteCallback != null) {
					// The first argument is true only on this cancel path, so callers can tell a
					// dismissed dialog apart from a failed login, which reaches onLoginComplete
					// with false.
					authorizationCompleteCallback.call(true, false, null);
				}
			}
			
			@Override
			public void onLoginComplete(boolean loginSuccess, String loggedInPhotoSourceUsername) {
				if (authorizationCompleteCallback != null) {
					authorizationCompleteCallback.call(false, loginSuccess, loggedInPhotoSourceUsername);
				}
			}
		});
	}
	
	@Override
	public void logout(Activity activity) {
		Photobucket.logout(activity);
	}
	
	@Override
	public HttpURLConnection openConnectionForImageDownload(Context context, String photoUrl) throws IOException {
		URL url = new URL(photoUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Every download connection gets this Referer header before it is returned unconnected, so
		// callers can still adjust the request.
		conn.setRequestProperty("Referer", "*.vendor.example");
		
		return conn;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setBaseApiUrl(String baseApiUrl) {
		this.baseApiUrl = baseApiUrl;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public void setDefaultAlbumId(String defaultAlbumId) {
		this.defaultAlbumId = defaultAlbumId;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	
}
