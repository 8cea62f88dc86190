package print.io;

import android.app.Activity;

import print.io.beans.GenericPhoto;

/**
 * Told by a PhotoLoader about each photo it handled, on the loader's background thread.
 */
public abstract class PhotoDownloadCallback {
    public final Activity context;
    public final Activity activity;

    /**
     * Both activities are stored as given; they may be the same object.
     */
    public PhotoDownloadCallback(Activity context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Called once per photo; success is false when it could not be fetched.
     */
    public abstract void onPhotoLoaded(GenericPhoto photo, boolean success);

    /**
     * Called after each photo with the number of photos handled so far; does nothing unless
     * overridden.
     */
    public void onProgress(GenericPhoto photo, int count) {
    }
}
