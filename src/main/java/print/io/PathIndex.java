package print.io;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, per disk cache file, where the image came from and when it was last used.
 */
public class PathIndex {

    public SharedPreferences prefs;

    public PathIndex(Context context) {
        prefs = context.getSharedPreferences("PIO_PathIndex", Context.MODE_PRIVATE);
    }

    private static String name(CacheKey key) {
        // The leading "" forces string concatenation whatever types getPrefix and getSuffix
        // return.
        return "" + key.getPrefix() + key.getSuffix();
    }

    public void touch(CacheKey key) {
        prefs.edit().putLong(name(key) + ".time", System.currentTimeMillis()).apply();
    }

    /**
     * For images read from a content URI, which are not stored in the disk cache.
     */
    public void putUrl(CacheKey key, String url) {
        // Each entry uses keys name.path, name.url and name.time, the time in ms since the epoch.
        prefs.edit().putString(name(key) + ".url", url).putLong(name(key) + ".time", System.currentTimeMillis()).apply();
    }

    public void put(CacheKey key, String path) {
        // Stores the key's own url beside the cache path.
        prefs.edit().putString(name(key) + ".path", path).putString(name(key) + ".url", key.url)
                .putLong(name(key) + ".time", System.currentTimeMillis()).apply();
    }
}
