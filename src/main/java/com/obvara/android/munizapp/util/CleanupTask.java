/*
 * Performs cache maintenance while holding the cache's lock: it trims the cache to size and, when
 * rebuildRequired reports true, rewrites the journal and zeroes operationCount.
 */
package com.obvara.android.munizapp.util;

import java.io.IOException;
import java.util.concurrent.Callable;

class CleanupTask implements Callable<Void> {

	final DiskCache cache;

	CleanupTask(DiskCache cache) {
		this.cache = cache;
	}

	public Void cleanup() throws IOException {
		synchronized (cache) {
			// Without a journal there is nothing to maintain.
			if (cache.journal == null) {
				return null;
			}
			cache.trimToSize();
			if (cache.rebuildRequired()) {
				cache.rebuildJournal();
				cache.operationCount = 0;
			}
		}
		return null;
	}

	@Override
	public Void call() throws IOException {
		return cleanup();
	}

}
