package print.io;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Turns decoded photos upright according to their EXIF orientation.
 */
public class ImageRotator {

    /**
     * Degrees to turn clockwise; 0 for a path that is not a readable local file.
     */
    public static int getOrientation(String path) {
        try {
            // A missing tag reads as normal, and mirrored orientations also give 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // A path that is not a readable local file, such as a URL, is left unturned.
            return 0;
        }
    }

    /**
     * Returns the bitmap itself when there is nothing to turn; otherwise a turned copy, and the
     * original is recycled.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        // Any multiple of 360, including 0 and 720, needs no copy; negative angles are still
        // turned.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The true argument filters the pixels while turning.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The original is recycled only if createBitmap returned a different instance, so the
        // returned bitmap stays usable.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
