package com.obvara.android.munizapp.util;

import java.io.Closeable;
import java.io.InputStream;

/**
 * A snapshot of the values for an entry.
 */
public final class DiskCacheSnapshot implements Closeable {

	final DiskCache cache;
	private final String key;
	private final long sequenceNumber;
	private final InputStream[] ins;

	DiskCacheSnapshot(DiskCache cache, String key, long sequenceNumber,
			InputStream[] ins) {
		this.cache = cache;
		this.key = key;
		this.sequenceNumber = sequenceNumber;
		this.ins = ins;
	}

	/**
	 * Returns the unbuffered stream with the value for {@code index}.
	 */
	public InputStream getInputStream(int index) {
		return ins[index];
	}

	@Override
	public void close() {
		for (InputStream in : ins) {
			DiskCache.closeQuietly(in);
		}
	}

}
