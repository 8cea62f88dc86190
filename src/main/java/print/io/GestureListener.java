package print.io;

import android.view.View;

/**
 * Taps on a sticker row: the warning icon and a double tap on the photo.
 */
public interface GestureListener {
    void showResolutionWarning(View view);

    void showPreview(View view);
}
