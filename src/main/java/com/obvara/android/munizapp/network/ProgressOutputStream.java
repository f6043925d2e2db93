/*
 * Passes bytes to the wrapped stream and reports the running total to the listener after each
 * write. Large array writes are split into 1024-byte chunks so progress arrives in steps.
 */
package com.obvara.android.munizapp.network;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream wrapper that reports the number of bytes written so far.
 */
public class ProgressOutputStream extends FilterOutputStream {

    private final ProgressListener progressListener;
    private long bytesWritten;

    public ProgressOutputStream(final OutputStream out,
                                final ProgressListener progressListener) {
        super(out);
        this.progressListener = progressListener;
        this.bytesWritten = 0;
    }

    @Override
    public void write(int oneByte) throws IOException {
        out.write(oneByte);
        bytesWritten++;
        progressListener.onProgress(bytesWritten);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {

        // ORing the values gives a negative result if any of them is negative. For example, length
        // 4 at offset 8 in a 10-byte buffer gives 10 - 12 = -2 and throws.
        if ((offset | length | (buffer.length - (length + offset)) | (offset + length)) < 0) {
            throw new IndexOutOfBoundsException();
        }

        final int chunksNumber = (int) Math.ceil((double) length / 1024);
        int currentChunkLength = 1024;
        for (int i = 0; i < chunksNumber; i++) {
            // For 2500 bytes, this yields three chunks of 1024, 1024 and 2500 - 2048 = 452. A
            // length of 0 writes and reports nothing.
            if (i * currentChunkLength + currentChunkLength > length) {
                currentChunkLength = length - (currentChunkLength * i);
            }
            byte[] tmpBuff = new byte[currentChunkLength];
            System.arraycopy(buffer, offset + i * 1024, tmpBuff, 0, currentChunkLength);
            out.write(tmpBuff, 0, currentChunkLength);
            bytesWritten += currentChunkLength;
            progressListener.onProgress(bytesWritten);
        }

    }
}
