package print.io;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * DecodedImage counts displays on ImageViews and recycles
 * the bitmap when it is no longer needed.
 */
public class DecodedImage extends BitmapDrawable {

    public int cacheKey;
    public boolean isVisible;
    public int displayCount;
    public boolean cached;

    public DecodedImage(Resources res, Bitmap bitmap, int cacheKey) {
        super(res, bitmap);
        // Routed through setVisible so the flag is set under the lock; cached is still false, so
        // the recycle check cannot fire yet.
        setVisible(false);
        this.cacheKey = cacheKey;
        displayCount = 0;
        cached = false;
    }

    /**
     * Recycles the bitmap once it has been displayed, is no longer visible
     * and has no remaining displays.
     */
    private void recycleIfUnused() {
        // All three must hold: an image never marked cached is never recycled, and a count below
        // zero still counts as unused.
        if (cached && !isVisible && displayCount <= 0) {
            ViewUtils.recycle(getBitmap());
        }
    }

    public int getCacheKey() {
        return cacheKey;
    }

    public void setVisible(boolean visible) {
        synchronized (this) {
            this.isVisible = visible;
            if (!visible) {
                recycleIfUnused();
            }
        }
    }

    public void setCached(boolean isCached) {
        synchronized (this) {
            if (isCached) {
                cached = true;
                // Each true call should be matched by one false call. The first true marks the
                // image cached for good.
                displayCount += 1;
            } else {
                displayCount -= 1;
                recycleIfUnused();
            }
        }
    }
}
