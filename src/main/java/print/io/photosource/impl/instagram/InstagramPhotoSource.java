/*
 * Plugs Instagram into the generic photo-source framework as a side-menu source. It holds the
 * OAuth client id and redirect URI, hands them to the Instagram login activity, and reports login
 * state from the stored token. It also creates the navigator that browses media. Set both fields
 * before login, because they become the activity's intent extras.
 */
package print.io.photosource.impl.instagram;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import print.io.R;
import print.io.photosource.PhotoSource;
import print.io.photosource.PhotoSourceNavigator;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSource;

public class InstagramPhotoSource extends DefaultPhotoSource {
	public static final long serialVersionUID = 3092915329953618176L;
	public String clientId;
	/**
	 * This must exactly prefix the redirect URL the web login produces, because the login activity
	 * matches the redirect with startsWith.
	 */
	public String callbackUri;

	@Override
	public PhotoSourceNavigator<InstagramPhotoSource> createPhotoSourceNavigator(
			PhotoSourceNavigatorHolder container) {
		return new InstagramPhotoSourceNavigator(this, container);
	}

	public String getCallbackUri() {
		return callbackUri;
	}

	public String getClientId() {
		return clientId;
	}

	@Override
	public String getName(Context context) {
		return context.getString(R.string.instagram);
	}

	@Override
	public Drawable getSelectImagesIcon(Context context) {
		return context.getResources().getDrawable(R.drawable.icon_instagram_60);
	}

	@Override
	public int getServiceId() {
		return InstagramConstants.SERVICE_ID;
	}

	@Override
	public Drawable getSideMenuIcon(Context context) {
		// Uses the same check as isAuthorized, so the logged-in icon appears exactly when a
		// non-empty token is stored.
		boolean logged = isAuthorized(context);
		return context.getResources().getDrawable(
				logged ? R.drawable.icon_side_menu_ps_instagram_logged
						: R.drawable.icon_side_menu_ps_instagram);
	}

	@Override
	public boolean isAuthorized(Context context) {
		return Instagram.isAuthorized(context);
	}

	@Override
	public boolean isVisibleInSideMenu() {
		return true;
	}

	@Override
	public void login(Activity context, PhotoSource.AuthorizationCompleteCallback callback) {
		// Returns right after starting the login activity. The result arrives later through the
		// callback, not as a return value.
		Instagram.authorize(context, callback, clientId, callbackUri);
	}

	@Override
	public void logout(Activity context) {
		// Removes only the stored token. The web session is cleared at the next login.
		Instagram.logout(context);
	}

	public void setCallbackUri(String callbackUri) {
		this.callbackUri = callbackUri;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
}
