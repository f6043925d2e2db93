package com.obvara.android.munizapp.network;

import com.obvara.android.munizapp.model.HttpResponse2;

/**
 * Delivers a response to the client on the handler's thread.
 */
class ResponseRunnable implements Runnable {

    final RequestWorker worker;
    final HttpResponse2 response;

    ResponseRunnable(RequestWorker worker, HttpResponse2 response) {
        this.worker = worker;
        this.response = response;
    }

    @Override
    public void run() {
        worker.client.onResponse(response);
    }
}
