package print.io.photosource.impl.phone;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import print.io.R;
import print.io.photosource.PhotoSourceNavigator;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSource;

/**
 * The photos on the device, read from the MediaStore by {@link PhonePhotoSourceNavigator}. It
 * needs no account, so it is always authorized and login succeeds at once.
 */
public class PhonePhotoSource extends DefaultPhotoSource {
    /**
     * Fixed so configs stored with this source still deserialize. Changing it makes previously
     * stored configs fail to read back.
     */
    public static final long serialVersionUID = 2740538722311416931L;

    /**
     * Must differ from every other source's service id.
     */
    public static final int SERVICE_ID = 16;

    @Override
    public int getServiceId() {
        return SERVICE_ID;
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.phone);
    }

    @Override
    public Drawable getSelectImagesIcon(Context context) {
        return context.getResources().getDrawable(R.drawable.icon_phone_60);
    }

    @Override
    public Drawable getSideMenuIcon(Context context) {
        // No icon is needed, since isVisibleInSideMenu is always false.
        return null;
    }

    @Override
    public boolean isVisibleInSideMenu() {
        // Nothing to log in to or out of, so the side menu does not list it.
        return false;
    }

    @Override
    public boolean isAuthorized(Context context) {
        return true;
    }

    @Override
    public void login(Activity activity, AuthorizationCompleteCallback callback) {
        // Calls back at once, before login returns, reporting success with no user name. A null
        // callback throws.
        callback.call(false, true, null);
    }

    /**
     * Nothing is stored for this source, so there is nothing to clear.
     */
    @Override
    public void logout(Activity activity) {
    }

    @Override
    public PhotoSourceNavigator<PhonePhotoSource> createPhotoSourceNavigator(PhotoSourceNavigatorHolder holder) {
        return new PhonePhotoSourceNavigator(this, holder);
    }
}
