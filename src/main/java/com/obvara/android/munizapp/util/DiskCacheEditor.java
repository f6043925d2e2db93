/*
 * Edits one cache entry: values are written to the entry's dirty files through newOutputStream or
 * writeString, and the edit ends with commit or abort, which both pass it to
 * DiskCache.completeEdit. Write failures are swallowed by the wrapping stream and recorded in
 * hasErrors, which commit checks.
 */
package com.obvara.android.munizapp.util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public final class DiskCacheEditor {

	final Entry entry;
	final DiskCache cache;
	boolean hasErrors;

	DiskCacheEditor(DiskCache cache, Entry entry) {
		this.cache = cache;
		this.entry = entry;
	}

	public OutputStream newOutputStream(int index) throws FileNotFoundException {
		synchronized (cache) {
			// Only the entry's current editor may write; a finished or replaced editor gets
			// IllegalStateException.
			if (entry.currentEditor != this) {
				throw new IllegalStateException();
			}
			return new FaultSuppressingOutputStream(this, new FileOutputStream(
					entry.dirtyFile(index)));
		}
	}

	public void commit() throws IOException {
		if (hasErrors) {
			DiskCache.completeEdit(cache, this, false);
			// Failed writes also remove the key.
			cache.remove(entry.key); // the previous entry is stale
		} else {
			DiskCache.completeEdit(cache, this, true);
		}
	}

	/**
	 * Sets the value at {@code index} to {@code value}.
	 */
	public void writeString(int index, String value) throws IOException {
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(newOutputStream(index),
					DiskCache.charset);
			writer.write(value);
		} finally {
			DiskCache.closeQuietly(writer);
		}
	}

	public void abort() throws IOException {
		DiskCache.completeEdit(cache, this, false);
	}

}
