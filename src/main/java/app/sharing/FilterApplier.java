package app.sharing;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * This class applies filters to a provided bitmap
 */
public class FilterApplier {
    public Context context;
    public GPUImage gpuImage;

    /**
     * Applies the given filter to the given bitmap
     *
     * @return the filtered bitmap
     */
    public Bitmap applyFilter(Bitmap bitmap, GPUImageFilter filter) {
        // A null filter returns the input bitmap itself, not a copy.
        if (filter == null) {
            return bitmap;
        }

        try {
            // hand the filter to the renderer
            gpuImage.setFilter(filter);
            // hand the image to the renderer
            gpuImage.setImage(bitmap);
            return gpuImage.getBitmapWithFilterApplied();
        } finally {
            // release the image and start over with a fresh instance
            gpuImage.deleteImage();
            // Runs even when rendering throws, so no filter or image carries over into the next
            // call.
            gpuImage = new GPUImage(context);
        }
    }

    /**
     * Returns from plus weight percent of the sum of both absolute values.
     */
    public final float computeStep(float from, float destination, int weight) {
        float absFrom = Math.abs(from);
        float absDest = Math.abs(destination);
        float sum = absDest + absFrom;
        // Float division, so weight 1 adds 0.01 of the sum. Example: from -2, destination 3,
        // weight 50 gives -2 + 0.5 × 5 = 0.5.
        return (from + weight / 100.0f * sum);
    }

    public FilterApplier(Context context) {
        this.context = context;
        this.gpuImage = new GPUImage(context);
    }
}
