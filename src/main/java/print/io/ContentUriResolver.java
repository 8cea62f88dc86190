package print.io;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Pictures on the device: content:// URIs from the gallery or other apps, file: URIs and plain
 * paths (phone photos, the host's picture).
 */
public class ContentUriResolver {

    public static boolean isLocalUri(String url) {
        // A leading slash catches plain file paths; http and https URLs are not local.
        return url != null && (url.startsWith("content://") || url.startsWith("file:") || url.startsWith("/"));
    }

    /**
     * The file behind the URI when the provider tells it, else the URI itself (a path is then read
     * as a file, a URI through the content resolver).
     */
    public static String getFilePath(Context context, Uri uri) {
        String path = null;
        try {
            Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
            if (cursor != null) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // The index is -1 when the provider leaves out DATA, and moveToFirst fails on an
                // empty result.
                if (column != -1 && cursor.moveToFirst()) {
                    path = cursor.getString(column);
                }
                cursor.close();
            }
        } catch (RuntimeException e) {
            // providers without a DATA column may refuse the projection
        }
        // With no path the URI string is returned, so callers always get a non-null value.
        return path != null ? path : uri.toString();
    }
}
