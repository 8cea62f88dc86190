package print.io;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * DecodedImage counts displays on ImageViews and recycles
 * the bitmap when it is no longer needed.
 */
public class DecodedImage extends BitmapDrawable {

    public int scale;
    public boolean inMemoryCache;
    public int displayCount;
    public boolean hasBeenDisplayed;

    public DecodedImage(Resources res, Bitmap bitmap, int scale) {
        super(res, bitmap);
        // Routed through setVisible so the flag is set under the lock; hasBeenDisplayed is still false, so
        // the recycle check cannot fire yet.
        setVisible(false);
        this.scale = scale;
        displayCount = 0;
        hasBeenDisplayed = false;
    }

    /**
     * Recycles the bitmap once it has been displayed, is no longer visible
     * and has no remaining displays.
     */
    private void recycleIfUnused() {
        // All three must hold: an image never marked cached is never recycled, and a count below
        // zero still counts as unused.
        if (hasBeenDisplayed && !inMemoryCache && displayCount <= 0) {
            ViewUtils.recycle(getBitmap());
        }
    }

    public int getCacheKey() {
        return scale;
    }

    public void setVisible(boolean inMemoryCache) {
        synchronized (this) {
            this.inMemoryCache = inMemoryCache;
            if (!inMemoryCache) {
                recycleIfUnused();
            }
        }
    }

    public void setCached(boolean displayed) {
        synchronized (this) {
            if (displayed) {
                hasBeenDisplayed = true;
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
