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
        // Routed through setInMemoryCache so the flag is set under the lock; hasBeenDisplayed is still false, so
        // the recycle check cannot fire yet.
        setInMemoryCache(false);
        this.scale = scale;
        displayCount = 0;
        hasBeenDisplayed = false;
    }

    /**
     * Recycles the bitmap once it has been displayed, is out of the memory cache
     * and has no remaining displays.
     */
    private void recycleIfUnused() {
        // All three must hold: an image never displayed is never recycled, and a count below
        // zero still counts as unused.
        if (hasBeenDisplayed && !inMemoryCache && displayCount <= 0) {
            ViewUtils.recycle(getBitmap());
        }
    }

    public int getScale() {
        return scale;
    }

    public void setInMemoryCache(boolean inMemoryCache) {
        synchronized (this) {
            this.inMemoryCache = inMemoryCache;
            if (!inMemoryCache) {
                recycleIfUnused();
            }
        }
    }

    public void setDisplayed(boolean displayed) {
        synchronized (this) {
            if (displayed) {
                hasBeenDisplayed = true;
                // Each true call should be matched by one false call. The first true marks the
                // image displayed for good.
                displayCount += 1;
            } else {
                displayCount -= 1;
                recycleIfUnused();
            }
        }
    }
}
