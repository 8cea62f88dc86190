/*
 * Sets up the process-wide ImageLoader singleton when the app starts, and hands out one shared
 * Google Analytics tracker that is created on first request.
 */
package de.vellalia.deeparteffects.app;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class MainApplication extends Application {
	
	private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        File cacheDir = StorageUtils.getCacheDirectory(this);
        // The disk cache has no size limit, while memory holds 2 * 1024 * 1024 = 2,097,152 bytes,
        // with least-recently-used eviction.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Other ImageLoader calls need this init first, which is why it runs in
        // Application.onCreate.
        imageLoader.init(config);
        
    }
    
    /**
     * Synchronized so that concurrent first calls create only one tracker.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
        }
        return mTracker;
    }
}
