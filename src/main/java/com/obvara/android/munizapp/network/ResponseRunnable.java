package com.obvara.android.munizapp.network;

import com.obvara.android.munizapp.model.HttpResult;

/**
 * Delivers a response to the client on the handler's thread.
 */
class ResponseRunnable implements Runnable {

    final RequestWorker worker;
    final HttpResult response;

    ResponseRunnable(RequestWorker worker, HttpResult response) {
        this.worker = worker;
        this.response = response;
    }

    @Override
    public void run() {
        worker.client.onResponse(response);
    }
}
