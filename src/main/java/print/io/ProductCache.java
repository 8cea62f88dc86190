/*
 * Keeps an in-memory map of expiring entries keyed by strings. It also builds CachedPreference
 * handles whose keys join an operation name with its arguments, and each handle carries the expiry
 * time current when it is built. All access to the map synchronizes on the map itself. get also
 * starts a background sweep of invalid entries, at most once per cleanup interval.
 */
package print.io;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ProductCache {
	
	public final static Logger logger = new Logger(ProductCache.class);

	private CachedPreference buildCache(String key) {
		return this.buildCache(key, EMPTY_KEY_VALUES);
	}

	private CachedPreference buildCache(String key, Object... keyValues) {
		key = buildKey(key, keyValues);

		// expiryMillis is read at this point, so changing the field later affects only handles
		// built after the change.
		return new CachedPreference(this, key, expiryMillis);
	}

	/**
	 * For example, buildKey("getProductVariants", 12, true) gives
	 * "getProductVariants:)(:12:)(:true". A null argument is written as "null", and with no
	 * arguments the key is returned unchanged.
	 */
	private String buildKey(String key, Object... keyValues) {
		if(keyValues == null || keyValues.length == 0) {
			return key;
		}

		StringBuilder result = new StringBuilder(100);
		result.append(key);

		for (Object keyValue : keyValues) {
			result.append(":)(:");
			result.append(keyValue == null ? "null" : keyValue.toString());
		}
		return result.toString();
	}

	//run the cleanup of outdated entries at most every 5 minutes
	public final long cleanupIntervalMillis = 5 * 60000L;

	/**
	 * Ten minutes by default, that is 600000 ms.
	 */
	public long expiryMillis = 10 * 60000L;
	public long lastCleanupTime;
	public HashMap<String, ExpiringKey> entries = new HashMap();

	public ProductCache() {
		this.lastCleanupTime = System.currentTimeMillis();
	}

	private void cleanupIfDue() {
		// The interval is 300000 ms. The timestamp is reset before the sweep is queued, so further
		// calls within the interval do not queue more sweeps.
		if (System.currentTimeMillis() > this.lastCleanupTime + this.cleanupIntervalMillis) {
			this.lastCleanupTime = System.currentTimeMillis();
			ViewUtils.runInBackground(cleanupTask);
		}
	}

	public Runnable cleanupTask = new Runnable() {
		public void run() {
			synchronized (entries) {
				logger.info("Clearing outdated cache entries.");
				Iterator it = entries.entrySet().iterator();
				while (it.hasNext()) {
					final Map.Entry pairs = (Map.Entry) it.next();
					// An entry is removed only when its own isValid check fails, whatever its age.
					if (!((ExpiringKey) pairs.getValue()).isValid()) {
						it.remove();
					}
				}
			}
		}
	};

	public ExpiringKey get(String key) {
		this.cleanupIfDue();
		synchronized(entries) {
			return entries.get(key);
		}
	}

	public void put(String key, ExpiringKey entry) {
		synchronized(entries) {
			entries.put(key, entry);
		}
	}

	public void clear() {
		synchronized(entries) {
			logger.info("Cache invalidated.");
			entries.clear();
			// Resetting the timestamp pushes the next sweep a full interval after the cache is
			// cleared.
			this.lastCleanupTime = System.currentTimeMillis();
		}
	}
	
	private static final Object[] EMPTY_KEY_VALUES = new Object[0];
	

	public CachedPreference getAllCurrencies() {
		return this.buildCache("getAllCurrencies");
	}

	public CachedPreference getProductBuildInfo(String sku) {
		return this.buildCache("getProductBuildInfo", sku);
	}


	public CachedPreference getAllProducts(boolean allProductsAndVariants) {
		return this.buildCache("getAllProducts", allProductsAndVariants);
	}

	public CachedPreference getAllCountries() {
		return this.buildCache("getAllCountries");
	}

	public CachedPreference getUserInfo() {
		return this.buildCache("getUserInfo");
	}

	public CachedPreference getProductVariants(int productid, boolean allProductsAndVariants) {
		return this.buildCache("getProductVariants", productid, allProductsAndVariants);
	}
}
