package print.io;

/**
 * One slot of a ProductCache: the body cached under one key, valid for expiryMillis after it was
 * stored.
 */
public class CachedPreference {

	public final ProductCache cache;
	public final String key;
	public final long expiryMillis;

	public CachedPreference(ProductCache cache, String key, long expiryMillis) {
		this.cache = cache;
		this.key = key;
		this.expiryMillis = expiryMillis;
	}

	public boolean isCached() {
		ExpiringKey entry = cache.get(key);
		// An entry that is present but expired counts as not cached.
		return entry != null && entry.isValid();
	}

	public String getValue() {
		ExpiringKey entry = cache.get(key);
		// Returns the body even when it has expired; isCached tells whether it is still fresh.
		return entry != null ? entry.getValue() : null;
	}

	public void setValue(String body) {
		cache.put(key, new ExpiringKey(body, expiryMillis));
	}
}
