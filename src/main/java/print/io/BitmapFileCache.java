/*
 * Maps cache keys to files in one folder under the app cache directory, which the constructor
 * creates when absent. getFile and deleteFile build the same file name from the key's prefix
 * followed by its suffix.
 */
package print.io;

import android.content.Context;

import java.io.File;

public class BitmapFileCache {

    public File path;

    public BitmapFileCache(Context context) {

        this.path = new File(context.getCacheDir(), "PIO_BitmapCache");

        if (!this.path.exists()) {
            this.path.mkdirs();
        }

    }

    public File getFile(CacheKey key) {
        return new File(path, "" + key.getPrefix() + key.getSuffix());
    }

    public void deleteFile(CacheKey key) {

        File target = new File(path, "" + key.getPrefix() + key.getSuffix());

        target.delete();
    }

}
