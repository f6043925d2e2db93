/*
 * Lowers its own thread's priority, removes the object under the store type and key from
 * ObjectStore, then reports through DataLoader.notifyRemoved with the callback and handler it
 * holds.
 */
package com.obvara.android.munizapp.util;

import android.content.Context;
import android.os.Handler;
import android.os.Process;

import com.obvara.android.munizapp.storage.ObjectStore;

/**
 * Removes stored objects in the background and reports the result to the callback.
 */
final class RemoveDataObjectsTask implements Runnable {

    final Context context;
    final StoreCallback callback;
    final Handler handler;
    final String key;
    final int storeType;

    RemoveDataObjectsTask(Context context, StoreCallback callback, Handler handler,
                          String key, int storeType) {
        this.context = context;
        this.callback = callback;
        this.handler = handler;
        this.key = key;
        this.storeType = storeType;
    }

    @Override
    public void run() {
        Thread t = Thread.currentThread();
        // Making sure real work happens in given priority
        t.setPriority(Thread.MIN_PRIORITY); // 1
        // Both priorities stay on the thread after run returns, so a reused worker thread keeps
        // running at background priority.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND); // 10

        ObjectStore store = ObjectStore.getInstance(context);
        if (store == null) {
            // A null store gives a failure carrying an IllegalArgumentException, and nothing is
            // removed.
            DataLoader.notifyRemoved(callback, handler, false, new IllegalArgumentException("Unable to access" +
                    " store while removing dataObjects!"), key);
        } else {
            store.removeObject(storeType, key);
            // Success is reported whenever removeObject returns without throwing; no result from
            // it is checked.
            DataLoader.notifyRemoved(callback, handler, true, null, key);
        }
    }
}
