package print.io.photosource;

import android.view.ViewGroup;

/**
 * Browses one photo source inside the photo selection screen and reports the picked photos to
 * its {@link PhotoSourceNavigatorHolder}.
 */
public interface PhotoSourceNavigator<S extends PhotoSource> {

    void showPreview(ViewGroup preview);

    /**
     * Called when the user presses the selection button of the screen.
     */
    void selectionButtonOnClick();

    /**
     * @return false when there is nothing to go back to, so the caller handles back itself
     */
    boolean onNavigateBack();

    /**
     * Stops any load still in progress.
     */
    void abortCurrentLoad();

    /**
     * Re-reads the holder's selection after it changed elsewhere.
     */
    void updateSelectedPhotos();

    boolean hasPrintableMedia();
}
