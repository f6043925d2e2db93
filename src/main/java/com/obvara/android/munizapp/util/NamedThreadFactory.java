/*
 * Names pool threads with an atomic counter from 1, giving "AsyncTask #1", "AsyncTask #2" and so
 * on.
 */
package com.obvara.android.munizapp.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class NamedThreadFactory implements ThreadFactory {
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "AsyncTask #" + threadNumber.getAndIncrement());
    }
}
