package com.obvara.android.munizapp.network;

import android.os.Handler;

import com.obvara.android.munizapp.model.HttpRequest;
import com.obvara.android.munizapp.model.HttpResult;

/**
 * Executes the given requests one after another and posts each response to the handler.
 */
class RequestWorker implements Runnable {
    final BaseApiClient client;
    final HttpRequest[] requests;
    final Handler handler;

    RequestWorker(BaseApiClient client, HttpRequest[] requests, Handler handler) {
        this.client = client;
        this.requests = requests;
        this.handler = handler;
    }

    @Override
    public void run() {
        // move thread to background priority
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // Requests run strictly in order; each response is posted before the next request starts.
        for (HttpRequest req : requests) {
            // do the actual loading of the response
            final HttpResult response = client.executeRequest(req);
            // invoke callbacks on the response
            handler.post(new ResponseRunnable(this, response));

            // The 100 ms pause applies only to batches of more than one request.
            if (requests.length > 1) {
                // sleep a little bit
                try {
                    Thread.sleep(100L);
                } catch (final InterruptedException ignored) {
                }
            }
        }
    }
}
