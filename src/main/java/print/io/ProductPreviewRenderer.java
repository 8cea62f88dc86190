/*
 * Draws a preview of one template space into a new bitmap of the requested size. One uniform scale
 * fits the space's print size inside that bitmap, and the scaled space is centred. Each image
 * layer's rectangle is mapped into preview pixels, and the photo is drawn into it. centerCrop
 * picks the part of the photo that has the layer's aspect ratio, so the photo is never stretched.
 */
package print.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.Space;

/**
 * Paints a photo into the image layers of a template space, scaled to fit the given size; the
 * photo is centre-cropped to each layer's shape.
 */
public class ProductPreviewRenderer {

    public static Bitmap render(Context context, Space space, Bitmap photo, int width, int height) {
        Bitmap preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(preview);
        // The smaller ratio wins so the whole space fits: a 1000x500 space in a 400x400 preview
        // gives min(0.4, 0.8) = 0.4, which makes it 400x200.
        float scale = Math.min((float) width / space.getPrintWidth(), (float) height / space.getPrintHeight());
        float left = (width - space.getPrintWidth() * scale) / 2;
        // Offsets split the leftover space evenly; for that example left = 0 and top = (400 - 200)
        // / 2 = 100.
        float top = (height - space.getPrintHeight() * scale) / 2;
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        for (Layer layer : space.getLayers(Layer.LayerType.IMAGE)) {
            RectF target = new RectF(left + layer.getX1() * scale, top + layer.getY1() * scale,
                    left + layer.getX2() * scale, top + layer.getY2() * scale);
            canvas.drawBitmap(photo, centerCrop(photo, target), target, paint);
        }
        return preview;
    }

    private static Rect centerCrop(Bitmap photo, RectF target) {
        float targetRatio = target.width() / target.height();
        int w = photo.getWidth(), h = photo.getHeight();
        // The photo is wider than the target, so its sides are cut: a 400x200 photo in a square
        // target gives cropW = 200 and the source rect (100, 0, 300, 200); otherwise top and
        // bottom are cut.
        if ((float) w / h > targetRatio) {
            int cropW = Math.round(h * targetRatio);
            return new Rect((w - cropW) / 2, 0, (w + cropW) / 2, h);
        }
        int cropH = Math.round(w / targetRatio);
        return new Rect(0, (h - cropH) / 2, w, (h + cropH) / 2);
    }
}
