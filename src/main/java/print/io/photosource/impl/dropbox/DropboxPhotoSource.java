/*
 * Describes the Dropbox photo source. It holds the app's consumer key and secret, supplies the
 * name and icons shown in menus, and hands login, logout and authorization checks to the static
 * Dropbox helper. The navigator it creates sends its folder listings with the same key and secret.
 * Image downloads are sent with the stored access token added to the URL.
 */
package print.io.photosource.impl.dropbox;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import java.io.IOException;
import java.net.HttpURLConnection;

import print.io.R;
import print.io.AsyncRestClient;
import print.io.HttpUtils;
import print.io.photosource.PhotoSource;
import print.io.photosource.PhotoSourceNavigator;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSource;

public class DropboxPhotoSource extends DefaultPhotoSource {
	public static final long serialVersionUID = -5574565325289218557L;

	/**
	 * Set through setConsumerKey and setConsumerSecret; login passes both to Dropbox.authorize,
	 * and the navigator reads them for each folder listing.
	 */
	public String consumerKey;
	public String consumerSecret;

	@Override
	public PhotoSourceNavigator<DropboxPhotoSource> createPhotoSourceNavigator(PhotoSourceNavigatorHolder navigatorHolder) {
		return new DropboxPhotoSourceNavigator(this, navigatorHolder);
	}

	public String getConsumerKey() {
		return consumerKey;
	}

	public String getConsumerSecret() {
		return consumerSecret;
	}

	@Override
	public int getServiceId() {
		return 21;
	}

	@Override
	public String getName(Context context) {
		return context.getString(R.string.dropbox);
	}

	@Override
	public Drawable getSideMenuIcon(Context context) {
		// The icon follows the login state at the moment it is asked for, so callers get a
		// different drawable after login or logout.
		int drawableId = isAuthorized(context) ? R.drawable.icon_side_menu_ps_dropbox_logged : R.drawable.icon_side_menu_ps_dropbox;
		return context.getResources().getDrawable(drawableId);
	}

	@Override
	public Drawable getSelectImagesIcon(Context context) {
		return context.getResources().getDrawable(R.drawable.icon_dropbox_60);
	}

	@Override
	public boolean isAuthorized(Context context) {
		return Dropbox.isAuthorized(context);
	}

	@Override
	public boolean isVisibleInSideMenu() {
		return true;
	}

	@Override
	public void login(Activity ctx, PhotoSource.AuthorizationCompleteCallback onComplete) {
		Dropbox.authorize(ctx, onComplete, consumerKey, consumerSecret);
	}

	@Override
	public void logout(Activity ctx) {
		Dropbox.logout(ctx);
	}

	@Override
	public HttpURLConnection openConnectionForImageDownload(Context context, String imageUrl) throws IOException {
		Bundle params = new Bundle();
		// Image URLs from this source are marked as not publicly accessible, so the current token
		// goes in as the access_token parameter; the URL is then routed through
		// AsyncRestClient.route and opened by the parent class.
		params.putString("access_token", Dropbox.getAccessToken(context));
		imageUrl = AsyncRestClient.route(HttpUtils.buildUrl(imageUrl, params));
		return super.openConnectionForImageDownload(context, imageUrl);
	}

	public void setConsumerKey(String consumerKey) {
		this.consumerKey = consumerKey;
	}

	public void setConsumerSecret(String consumerSecret) {
		this.consumerSecret = consumerSecret;
	}

}
