package print.io;

import android.util.LruCache;

/**
 * Decoded images by key, least recently used dropped first, bounded to an eighth of the heap.
 * An image in the cache is marked visible; once dropped and shown nowhere it is recycled.
 */
public class MemoryCache {

    public static final LruCache<CacheKey, DecodedImage> cache = new LruCache<CacheKey, DecodedImage>(
            (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(CacheKey key, DecodedImage image) {
            // Same unit as the budget; at least 1 so even tiny bitmaps count against it.
            return Math.max(1, image.getBitmap().getByteCount() / 1024);
        }

        @Override
        protected void entryRemoved(boolean evicted, CacheKey key, DecodedImage oldValue, DecodedImage newValue) {
            // Putting the same image again under its key keeps it marked.
            if (oldValue != newValue) {
                oldValue.setInMemoryCache(false);
            }
        }
    };

    public static DecodedImage get(CacheKey key) {
        return cache.get(key);
    }

    /**
     * A null image drops the key.
     */
    public static void put(CacheKey key, DecodedImage image) {
        if (image == null) {
            remove(key);
            return;
        }
        // Marked before the put: replacing a different image under the key unmarks the old one in
        // entryRemoved.
        image.setInMemoryCache(true);
        cache.put(key, image);
    }

    public static void remove(CacheKey key) {
        cache.remove(key);
    }

    public static void clear() {
        cache.evictAll();
    }
}
