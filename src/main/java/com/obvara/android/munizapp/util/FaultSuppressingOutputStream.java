package com.obvara.android.munizapp.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Wraps an output stream and suppresses all exceptions thrown when writing to
 * it, marking the editor when one occurs.
 */
class FaultSuppressingOutputStream extends FilterOutputStream {

	final DiskCacheEditor editor;

	FaultSuppressingOutputStream(DiskCacheEditor editor, OutputStream out) {
		super(out);
		this.editor = editor;
	}

	/**
	 * Closes {@code out}. Suppresses any thrown exceptions.
	 */
	@Override
	public void close() {
		try {
			out.close();
		} catch (IOException e) {
			editor.hasErrors = true;
		}
	}

	/**
	 * Flushes {@code out}. Suppresses any thrown exceptions.
	 */
	@Override
	public void flush() {
		try {
			out.flush();
		} catch (IOException e) {
			editor.hasErrors = true;
		}
	}

	@Override
	public void write(int oneByte) {
		try {
			out.write(oneByte);
		} catch (IOException e) {
			editor.hasErrors = true;
		}
	}

	@Override
	public void write(byte[] buffer, int offset, int length) {
		try {
			out.write(buffer, offset, length);
		} catch (IOException e) {
			editor.hasErrors = true;
		}
	}

}
