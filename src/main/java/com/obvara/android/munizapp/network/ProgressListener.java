package com.obvara.android.munizapp.network;

/**
 * General callback for notification of progress
 */
public interface ProgressListener {

    /**
     * Report progress
     *
     * @param bytesWritten the total number of bytes written so far.
     */
    void onProgress(long bytesWritten);
}
