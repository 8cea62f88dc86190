package print.io;

/**
 * Identifies one decoded size of one image: the URL and the requested width and height. The
 * same key names the memory cache entry and, through prefix and suffix, the disk cache file.
 */
public class CacheKey {

    public final String url;
    public final int width;
    public final int height;

    public CacheKey(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    /**
     * Same for every size of one URL.
     */
    public int getPrefix() {
        // A null url throws here and in getSuffix, while equals and hashCode accept it.
        return url.hashCode();
    }

    /**
     * The size part and the file type: PNG URLs are kept as PNG (transparency), the rest as JPEG.
     */
    public String getSuffix() {
        // Case-insensitive, so ".PNG" also stays PNG.
        String type = url.toLowerCase().endsWith(".png") ? ".png" : ".jpg";
        // For example, 200 by 100 of a.png gives "_200x100.png".
        return "_" + width + "x" + height + type;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CacheKey)) {
            return false;
        }
        CacheKey other = (CacheKey) o;
        return width == other.width && height == other.height
                && (url == null ? other.url == null : url.equals(other.url));
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal keys hash alike.
        return 31 * (31 * (url == null ? 0 : url.hashCode()) + width) + height;
    }
}
