package com.obvara.android.munizapp.network;

/**
 * Forwards upload progress to the client's progress listener, if one is set.
 */
class ClientProgressAdapter implements ProgressListener {
    final BaseApiClient client;

    ClientProgressAdapter(BaseApiClient client) {
        this.client = client;
    }

    @Override
    public void onProgress(long bytesWritten) {
        if (client.progressListener != null) {
            client.progressListener.onProgress(bytesWritten);
        }
    }
}
