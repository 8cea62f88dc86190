package app.sharing;

import android.content.Context;
import android.graphics.Bitmap;

import i.a.a.a.a.a_2;
import i.a.a.a.a.d_2;
import i.a.a.a.a.h_2;

/**
 * This class applies filters to a provided bitmap
 */
public class FilterApplier {
    public Context context;
    public a_2 gpuImage;

    /**
     * Applies the given filter to the given bitmap
     *
     * @return the filtered bitmap
     */
    public Bitmap applyFilter(Bitmap bitmap, d_2 filter) {
        if (filter == null) {
            return bitmap;
        }

        try {
            // hand the filter to the renderer
            gpuImage.b = filter;
            gpuImage.a.a(new h_2(gpuImage.a, filter));
            // hand the image to the renderer
            gpuImage.c = bitmap;
            gpuImage.a.a(bitmap, false);
            return gpuImage.a();
        } finally {
            // release the image and start over with a fresh instance
            gpuImage.a.b();
            gpuImage.c = null;
            gpuImage = new a_2(context);
        }
    }

    /**
     * Returns from plus weight percent of the sum of both absolute values.
     */
    public final float computeStep(float from, float destination, int weight) {
        float absFrom = Math.abs(from);
        float absDest = Math.abs(destination);
        float sum = absDest + absFrom;
        return (from + weight / 100.0f * sum);
    }

    public FilterApplier(Context context) {
        this.context = context;
        this.gpuImage = new a_2(context);
    }
}
