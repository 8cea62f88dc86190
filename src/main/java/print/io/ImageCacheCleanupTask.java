/*
 * Deletes each plain file in the BitmapFileCache folder whose last change is older than
 * MAX_AGE_MILLIS (7 × 24 × 60 × 60 × 1000 = 604,800,000 ms); subfolders are kept, and a missing
 * folder is skipped.
 */
package print.io;

import android.content.Context;

import java.io.File;

/**
 * Deletes cached images not touched for a week, at SDK start.
 */
public class ImageCacheCleanupTask implements Runnable {

    public static final long MAX_AGE_MILLIS = 7L * 24 * 60 * 60 * 1000;

    public final Context context;

    public ImageCacheCleanupTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        File[] files = new BitmapFileCache(context).path.listFiles();
        if (files == null) {
            return;
        }
        long oldest = System.currentTimeMillis() - MAX_AGE_MILLIS;
        for (File file : files) {
            if (file.isFile() && file.lastModified() < oldest) {
                file.delete();
            }
        }
    }
}
