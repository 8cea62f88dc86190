/*
 * Coalesces bitmap requests, so callers asking for the same URL at the same display size share one
 * ImageLoader load. Their listeners wait in pendingRequests under a shared key until that load
 * completes. loadBitmap and PendingLoadListener touch the map only while holding the fetcher's
 * monitor, so adding a listener and draining a list cannot interleave. The first listener for a
 * key queues the load, and later ones just join the list. On completion the list is copied and
 * emptied, each copied listener is called, and the next request for that key starts a fresh load.
 */
package print.io;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Loads bitmaps, starting a single load per image and size and notifying
 * every listener that requested it while the load was pending.
 */

public class ProductsFetcher {
	public static final Logger LOG;
	public Context context;
	public AbstractMap<String, List<ImageLoader.ImageLoadListener>> pendingRequests;

	static {
		LOG = new Logger(new Class[] { ProductsFetcher.class });
	}

	public ProductsFetcher(Context context) {
		this.context = context;
		pendingRequests = new HashMap<String, List<ImageLoader.ImageLoadListener>>();
	}

	/**
	 * The size is part of the key, so one URL requested at two sizes loads twice. For example, 200
	 * by 300 gives the encoded URL followed by "-200x300".
	 */
	private String cacheKey(String url, int width, int height) {
		return new StringBuilder().append(StringHelper.encode(url)).append("-").append(width).append("x").append(height)
				.toString();
	}

	public void loadBitmap(String url, int dispWidth, int dispHeight, ImageLoader.ImageLoadListener loadListener) {
		synchronized (this) {
			String key = cacheKey(url, dispWidth, dispHeight);
			LOG.debug((new StringBuilder()).append("Bitmap load requested. Request:").append(StringHelper.toLogString(key))
					.toString());
			List list = pendingRequests.get(key);
			// A missing entry and an entry emptied by a finished load both count as zero, so
			// either one starts a new load.
			int requests = list == null ? 0 : list.size();
			if (list == null) {
				list = new ArrayList(5);
				pendingRequests.put(key, list);
			}
			list.add(loadListener);
			// Only the caller that finds nothing pending queues the real load. The
			// PendingLoadListener made here carries the key back so completion can find the
			// waiting listeners.
			if (requests == 0)
				ImageLoader.queueLoad(context, url, dispWidth, dispHeight, new PendingLoadListener(this, key));
		}
	}

	public static class PendingLoadListener implements ImageLoader.ImageLoadListener {
		public ProductsFetcher cache;
		public String requestKey;

		public PendingLoadListener(ProductsFetcher fetcher, String request) {
			cache = fetcher;
			requestKey = request;
		}

		@Override
		public void onImageLoadComplete(boolean fromCache, DecodedImage decodedImage) {
			if (decodedImage == null)
				ProductsFetcher.LOG.warn("Bitmap download finished unsuccessfully.");
			Logger logger = ProductsFetcher.LOG;
			StringBuilder message = new StringBuilder();
			String outcome;
			if (decodedImage == null)
				outcome = "unsuccessfully";
			else
				outcome = "successfully";
			logger.debug(message.append("Bitmap load finished ").append(outcome)
					.append(". Request:").append(StringHelper.toLogString(requestKey)).toString());
			synchronized (cache) {
				List<ImageLoader.ImageLoadListener> list = cache.pendingRequests.get(requestKey);
				// Listeners are called from a snapshot while the lock is held. A listener that
				// calls loadBitmap re-enters the same monitor, adds to the cleared list and starts
				// a new load, without touching the list being iterated. The emptied entry stays in
				// the map. A null decodedImage is passed on unchanged, so each listener must
				// handle failure itself.
				List<ImageLoader.ImageLoadListener> listeners = new ArrayList<ImageLoader.ImageLoadListener>(list);

				list.clear();
				for (ImageLoader.ImageLoadListener loadListener : listeners)
					loadListener.onImageLoadComplete(fromCache, decodedImage);
			}
		}
	}

}
