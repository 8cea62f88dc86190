/*
 * Describes the Facebook photo source for menus and login. It supplies the name and icons, creates
 * the navigator, and sends authorization checks, login and logout to the static Facebook helper.
 * Unlike the Dropbox source it keeps no keys of its own; Facebook reads the app id from the
 * restored config.
 */
package print.io.photosource.impl.facebook;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import print.io.R;
import print.io.photosource.PhotoSource;
import print.io.photosource.PhotoSourceNavigator;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSource;

public class FacebookPhotoSource extends DefaultPhotoSource {
	public static final long serialVersionUID = -319329133577708501L;

	@Override
	public PhotoSourceNavigator<FacebookPhotoSource> createPhotoSourceNavigator(PhotoSourceNavigatorHolder navigatorHolder) {
		return new FacebookPhotoSourceNavigator(this, navigatorHolder);
	}

	@Override
	public int getServiceId() {
		return FacebookConstants.SERVICE_ID;
	}

	@Override
	public String getName(Context context) {
		 return context.getString(R.string.facebook);
	}

	@Override
	public Drawable getSideMenuIcon(Context context) {
		// The icon follows the login state, and Facebook.isAuthorized counts a user as logged in
		// only when the token carries user_photos.
		int drawableId = isAuthorized(context) ? R.drawable.icon_side_menu_ps_facebook_logged : R.drawable.icon_side_menu_ps_facebook;
		return context.getResources().getDrawable(drawableId);
	}

	@Override
	public Drawable getSelectImagesIcon(Context context) {
		return context.getResources().getDrawable(R.drawable.icon_facebook_60);
	}

	@Override
	public boolean isAuthorized(Context context) {
		return Facebook.isAuthorized(context);
	}

	@Override
	public boolean isVisibleInSideMenu() {
		return true;
	}

	@Override
	public void login(Activity ctx, PhotoSource.AuthorizationCompleteCallback onComplete) {
		Facebook.authorize(ctx, onComplete);
	}

	@Override
	public void logout(Activity ctx) {
		// The activity argument goes unused here, since logout goes through the SDK's
		// LoginManager.
		Facebook.logout();
	}

}
