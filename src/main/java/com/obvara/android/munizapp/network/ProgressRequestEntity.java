/*
 * A multipart entity whose writeTo wraps the target stream in a ProgressOutputStream, so every
 * body byte is counted. Each writeTo call starts a fresh count at zero.
 */
package com.obvara.android.munizapp.network;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Multipart entity that reports the bytes written to a {@link ProgressListener}.
 */
public class ProgressRequestEntity extends org.apache.http.entity.mime.MultipartEntity {

    private final ProgressListener progressListener;

    public ProgressRequestEntity(final ProgressListener listener) {
        super();
        progressListener = listener;
    }

    @Override
    public void writeTo(final OutputStream outputStream) throws IOException {
        super.writeTo(new ProgressOutputStream(outputStream, progressListener));
    }

}
