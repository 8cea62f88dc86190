/*
 * Plugs Flickr into the generic photo-source framework as a side-menu source with its own name,
 * icons, service id and login state. It stores a consumer key and secret, which login passes to
 * Flickr.authorize and the navigator passes to every Flickr request. Authorization checks and
 * logout go to static Flickr helpers. The navigator it creates is bound to this instance, so set
 * the key and secret before browsing or logging in.
 */
package print.io.photosource.impl.flickr;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import print.io.R;
import print.io.photosource.PhotoSource;
import print.io.photosource.PhotoSourceNavigator;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSource;

public class FlickrPhotoSource extends DefaultPhotoSource {
	public static final long serialVersionUID = -5817010830976370480L;
	/**
	 * Read back through getConsumerKey and getConsumerSecret by the navigator on each album or
	 * photo request, so a change here takes effect on the next page load.
	 */
	public String consumerKey;
	public String consumerSecret;

	@Override
	public PhotoSourceNavigator<FlickrPhotoSource> createPhotoSourceNavigator(
			PhotoSourceNavigatorHolder container) {
		return new FlickrPhotoSourceNavigator(this, container);
	}

	public String getConsumerKey() {
		return consumerKey;
	}

	public String getConsumerSecret() {
		return consumerSecret;
	}

	@Override
	public String getName(Context context) {
		return context.getString(R.string.flickr);
	}

	@Override
	public Drawable getSelectImagesIcon(Context context) {
		return context.getResources().getDrawable(R.drawable.icon_flickr_60);
	}

	@Override
	public int getServiceId() {
		return 19;
	}

	@Override
	public Drawable getSideMenuIcon(Context context) {
		// The side-menu icon has two variants, picked from the same check isAuthorized uses, so it
		// follows the login state each time it is asked for.
		boolean logged = Flickr.isAuthorized(context);
		return context.getResources().getDrawable(
				logged ? R.drawable.icon_side_menu_ps_flickr_logged
						: R.drawable.icon_side_menu_ps_flickr);
	}

	@Override
	public boolean isAuthorized(Context context) {
		return Flickr.isAuthorized(context);
	}

	@Override
	public boolean isVisibleInSideMenu() {
		return true;
	}

	@Override
	public void login(Activity context, PhotoSource.AuthorizationCompleteCallback callback) {
		// The callback is handed over with the stored credentials. If they are still null because
		// the setters were never called, null goes to the authorization flow.
		Flickr.authorize(context, callback, consumerKey, consumerSecret);
	}

	@Override
	public void logout(Activity context) {
		Flickr.logout(context);
	}

	public void setConsumerKey(String consumerKey) {
		this.consumerKey = consumerKey;
	}

	public void setConsumerSecret(String consumerSecret) {
		this.consumerSecret = consumerSecret;
	}
}
