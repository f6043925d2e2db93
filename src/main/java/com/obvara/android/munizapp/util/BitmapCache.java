package com.obvara.android.munizapp.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Hold a singleton-class that lends memory cache LruCache instances
 * <p/>
 * Instantiate it with:
 * <p/>
 * BitmapCache.getInstance().getCache(this);
 * <p/>
 * the just save/query the cache in any way fit.
 */
public class BitmapCache {
	private static final app.logging.core.Log log = app.logging.core.Log.getLog("LruCacheLender");
	private static BitmapCache instance;
	private android.support.v4.util.LruCache<String, Bitmap> cache;
	private Object lock = new Object();

	private BitmapCache() {

	}

	public synchronized static BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	private void initCache(Context context) {
		if (cache == null) {
			// Uses a quarter of the app memory class in bytes, e.g. 64 MB gives 16777216.
			int cacheSize = (int) (AppUtils.getMemoryClassMb(context) * 1024.0f
					* 1024.0f * 0.25f);
			cache = new BitmapLruCache(this, cacheSize);
		}
	}

	public android.support.v4.util.LruCache<String, Bitmap> getCache(Context context) {
		// Guards lazy creation so that concurrent callers share a single cache.
		synchronized (lock) {
			initCache(context);
			return cache;
		}
	}
}
