/*
 * Photo source for images chosen before the picker opens: it needs no login, reports itself as
 * always authorized, stays out of the side menu, and creates a PreselectedPhotoSourceNavigator to
 * list the images.
 */
package print.io.photosource.impl.preselected;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import print.io.R;
import print.io.photosource.PhotoSource;
import print.io.photosource.PhotoSourceNavigator;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSource;

public class PreselectedPhotoSource extends DefaultPhotoSource {
    public static final long serialVersionUID = 6887379567798048840L;

    @Override
    public int getServiceId() {
        return PreselectedConstants.SERVICE_ID;
    }

    @Override
    public String getName(final Context context) {
        return context.getString(R.string.preselected);
    }

    /**
     * Login and logout are no-ops; isAuthorized returns true regardless of them.
     */
    @Override
    public void login(final Activity activity, final PhotoSource.AuthorizationCompleteCallback callback) {
    }

    @Override
    public void logout(final Activity activity) {
    }

    @Override
    public PhotoSourceNavigator<PreselectedPhotoSource> createPhotoSourceNavigator(final PhotoSourceNavigatorHolder photoSourceNavigatorHolder) {
        return new PreselectedPhotoSourceNavigator(this, photoSourceNavigatorHolder);
    }

    @Override
    public boolean isVisibleInSideMenu() {
        return false;
    }

    @Override
    public Drawable getSideMenuIcon(final Context context) {
        // No side-menu icon is supplied, matching isVisibleInSideMenu returning false; only the
        // select-images icon is provided.
        return null;
    }

    @Override
    public Drawable getSelectImagesIcon(final Context context) {
        return context.getResources().getDrawable(R.drawable.icon_preselected_60);
    }

    @Override
    public boolean isAuthorized(final Context context) {
        return true;
    }

    /**
     * Service id 160 is what getServiceId reports for this source.
     */
    public interface PreselectedConstants {
        int SERVICE_ID = 160;
    }
}
