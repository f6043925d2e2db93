package com.obvara.android.munizapp.util;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

final class Entry {

	final String key;

	/**
	 * Lengths of this entry's files.
	 */
	final long[] lengths;

	/**
	 * True if this entry has ever been published
	 */
	boolean readable;

	/**
	 * The ongoing edit or null if this entry is not being edited.
	 */
	DiskCacheEditor currentEditor;

	/**
	 * The sequence number of the most recently committed edit to this entry.
	 */
	long sequenceNumber;

	final DiskCache cache;

	Entry(DiskCache cache, String key) {
		this.cache = cache;
		this.key = key;
		lengths = new long[cache.valueCount];
	}

	// lets the cache set the lengths read from the journal
	static void readLengths(Entry entry, String[] strings) throws IOException {
		entry.setLengths(strings);
	}

	private void setLengths(String[] strings) throws IOException {
		if (strings.length != cache.valueCount) {
			throw invalidLengths(strings);
		}

		try {
			for (int i = 0; i < strings.length; i++) {
				lengths[i] = Long.parseLong(strings[i]);
			}
		} catch (NumberFormatException e) {
			throw invalidLengths(strings);
		}
	}

	private IOException invalidLengths(String[] strings) throws IOException {
		throw new IOException("unexpected journal line: "
				+ Arrays.toString(strings));
	}

	public File cleanFile(int i) {
		return new File(cache.directory, key + "." + i);
	}

	public String formatLengths() {
		StringBuilder result = new StringBuilder();
		for (long size : lengths) {
			result.append(' ').append(size);
		}
		return result.toString();
	}

	public File dirtyFile(int i) {
		return new File(cache.directory, key + "." + i + ".tmp");
	}

}
