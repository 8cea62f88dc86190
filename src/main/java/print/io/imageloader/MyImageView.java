/*
 * An ImageView that keeps the request its image came from, so it can ask ImageLoader to load the
 * image again after the bitmap was recycled or the view was detached and attached again. Each time
 * the drawable changes, an incoming DecodedImage is marked displayed and an outgoing one is marked
 * not displayed. The loading view, cache key and load request are fields that callers set. onDraw
 * and onAttachedToWindow call reload only when loadRequest is non-null.
 */
package print.io.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import print.io.DecodedImage;
import print.io.CacheKey;
import print.io.ImageLoader;

public class MyImageView extends ImageView {

    public View loadingView;
    public boolean needsReload;
    public CacheKey cacheKey;
    public ImageLoader.LoadRequest loadRequest;

    public MyImageView(Context context) {
        super(context);
    }

    // ensure that the underlying bitmap is still loaded, reload it if it was recycled
    @Override public void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null && bitmap.isRecycled()) {
                // Clearing the drawable before super.onDraw keeps the canvas from drawing a
                // recycled bitmap, which Android rejects with an exception; it also releases the
                // old image through setImageDrawable.
                setImageDrawable(null);
                if (loadRequest != null) {
                    reload();
                }
            }
        }

        super.onDraw(canvas);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // If it's no longer attached, null the image and reload it once attached again.
        setImageDrawable(null);
        // onAttachedToWindow reads this flag to start a reload when the view comes back.
        needsReload = true;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (needsReload && loadRequest != null) {
            reload();
        }
    }

    // Marks a decoded image as shown by this view.
    private void lockDrawable(Drawable drawable) {
        if (drawable instanceof DecodedImage) {
            ((DecodedImage) drawable).setDisplayed(true);
        }
    }

    // Marks a decoded image as no longer shown and forgets its cache key.
    private void unlockDrawable(Drawable drawable) {
        if (drawable instanceof DecodedImage) {
            ((DecodedImage) drawable).setDisplayed(false);
            // The cache key is cleared only when the outgoing drawable is a DecodedImage; other
            // drawables leave it set.
            cacheKey = null;
        }
    }

    @Override
    public void setImageResource(int resId) {
        Drawable old = getDrawable();
        // The old drawable is read before the super call because that call replaces it; only the
        // old one is released, and the new one is not marked displayed.
        super.setImageResource(resId);
        unlockDrawable(old);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        Drawable old = getDrawable();
        super.setImageDrawable(drawable);
        // Setting the same drawable again skips both steps, since unlocking it would mark an image
        // that is still shown as not displayed.
        if (drawable != old) {
            lockDrawable(drawable);
            unlockDrawable(old);
        }
    }

    @Override
    public void setImageURI(Uri data) {
        Drawable old = getDrawable();
        super.setImageURI(data);
        unlockDrawable(old);
    }

    /**
     * This overload takes a DecodedImage, not a Bitmap, and goes through setImageDrawable so the
     * image is marked displayed.
     */
    public void setImageBitmap(DecodedImage bm) {
        setImageDrawable(bm);
    }

    public void setLoadingView(View v) {
        loadingView = v;
    }

    public View getLoadingView() {
        return loadingView;
    }

    public void setCacheKey(CacheKey key) {
        cacheKey = key;
    }

    public CacheKey getCacheKey() {
        return cacheKey;
    }

    public void setLoadRequest(ImageLoader.LoadRequest loadRequest) {
        this.loadRequest = loadRequest;
    }

    public void reload() {
        // The key is cleared before the request is issued; the listener only logs whether the
        // reload succeeded.
        cacheKey = null;
        ImageLoader.displayRequest(getContext(), this, loadRequest, new ImageLoader.ImageLoadListener() {
            @Override
            public void onImageLoadComplete(boolean success, DecodedImage bitmap) {
                Log.d("MyImageView", "Bitmap reloaded: " + (success ? "successfully" : "unsuccessfully"));
            }
        });
    }
}
