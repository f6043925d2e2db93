package com.obvara.android.munizapp.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * {@link DiskCacheManager} is a singleton holding onto a single shared
 * instance of the disk cache
 */
public class DiskCacheManager {

	private static final app.logging.core.Log log = app.logging.core.Log
			.getLog("DiskLruCacheLender");

	// singleton instance
	private static DiskCacheManager instance;

	// The cache stored on disk
	private DiskCache cache;

	// synchronization object
	private Object lock = new Object();

	// number of references out for the disklruCache access
	private volatile int refCount = 0;

	// The private constructor, forcing singleton behavior
	private DiskCacheManager() {

	}

	// get the singleton instance
	public synchronized static DiskCacheManager getInstance() {
		if (instance == null) {
			instance = new DiskCacheManager();
		}

		return instance;
	}

	// open the cache on disk
	private void openCache(Context context) {
		// get a new reference to the cache is it isn't open
		if ((cache == null) || (cache.isClosed())) {
			try {
				File cacheDir = AppUtils.getCacheDirIfMounted(context);

				// if there is a cache directory
				if (cacheDir != null) {
					// the app's version code is used as the cache version
					cache = DiskCache.open(new File(cacheDir,
							"/imageCache"),
							AppUtils.getAppVersionCode(context), 1,
							1024 * 1024 * 8);
				} else {
					cache = null;
				}
			} catch (IOException e) { // invalid cache or something else went
										// wrong
				log.error("openCache", e);
			}
		}
	}

	/**
	 * Opens the cache if needed and returns it with its reference count
	 * raised, or null if there is no open cache
	 */
	public DiskCache acquire(Context context) {
		synchronized (lock) {
			// open the cache
			openCache(context);

			// if there still isn't a cache, return null
			DiskCache acquired = null;

			// hand out the open cache and count the reference
			if ((cache != null) && (!cache.isClosed())) {
				refCount++;
				acquired = cache;
			}

			return acquired;
		}
	}

	// release and mark close the cache if there are no more references
	public void release() {
		// if the cache exists
		if (cache != null) {
			synchronized (lock) {
				--refCount;

				// if there are no more references to the cache,
				// close it
				if (refCount == 0) {
					try {
						// if the cache isn't closed
						if (!cache.isClosed()) {
							// flush to disk
							cache.flush();
							// close the cache file reference
							cache.close();
						}
					} catch (IOException e) {
						log.error("closeCache failed", e);
					}
				}
			}
		}
	}

}
