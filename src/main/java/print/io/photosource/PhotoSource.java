package print.io.photosource;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;

/**
 * A place photos can be picked from (the phone gallery, preselected images, online services).
 * Sources are kept in the PIO config, which is stored, so they are Serializable.
 */
public interface PhotoSource extends Serializable {

    String getName(Context context);

    /**
     * Identifies the source; ids of different sources must differ.
     */
    int getServiceId();

    Drawable getSelectImagesIcon(Context context);

    /**
     * May return null, as PhonePhotoSource does for a source never shown in the side menu.
     */
    Drawable getSideMenuIcon(Context context);

    boolean isAuthorized(Context context);

    /**
     * False keeps the source out of the side menu.
     */
    boolean isVisibleInSideMenu();

    void login(Activity activity, AuthorizationCompleteCallback callback);

    void logout(Activity activity);

    /**
     * The returned navigator reports picked photos to the given holder.
     */
    PhotoSourceNavigator<?> createPhotoSourceNavigator(PhotoSourceNavigatorHolder holder);

    /**
     * Opens the connection that downloads a photo at this URL; it throws IOException when the
     * connection cannot be opened.
     */
    HttpURLConnection openConnectionForImageDownload(Context context, String url) throws IOException;

    /**
     * Reports the end of a login; Dropbox calls it at most once per authorize.
     */
    public interface AuthorizationCompleteCallback {
        /**
         * @param cancelled      the user cancelled the login
         * @param success        the source is now authorized
         * @param userOrMessage  the user name on success, else an error message (may be null)
         */
        void call(boolean cancelled, boolean success, String userOrMessage);
    }
}
