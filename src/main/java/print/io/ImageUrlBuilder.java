package print.io;

import android.content.Context;

import java.io.File;

import print.io.piopublic.ProductType;

/**
 * Local paths of the generated product thumbnails: one folder per source (a language code or an
 * image URL), one file per product type and size.
 */
public class ImageUrlBuilder {

    /** The folder path for thumbnails made from source. */
    public static String getThumbnailDir(Context context, String source) {
        // A null source becomes the folder named "null" through String.valueOf.
        File dir = new File(context.getExternalFilesDir("PIO_ProductPreviews"), StringHelper.encode(String.valueOf(source)));
        // The result is ignored: an existing folder is fine.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String buildThumbnailPath(String dirPath, int width, int height, ProductType productType) {
        // A type named X at 500 by 300 gives dir/X_500x300.png.
        return dirPath + File.separator + productType.name() + "_" + width + "x" + height + ".png";
    }

    /** Whether the thumbnail at path has been made. */
    public static boolean thumbnailExists(String path) {
        // False for a missing file and for a directory.
        return path != null && new File(path).isFile();
    }
}
