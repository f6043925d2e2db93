/*
 * Stores dataObject in ObjectStore under the given store type and key on a background-priority
 * thread, then reports the outcome through DataLoader.notifySaved with the callback and handler it
 * was given.
 */
package com.obvara.android.munizapp.util;

import android.content.Context;
import android.os.Handler;
import android.os.Process;

import com.obvara.android.munizapp.model.BaseModel;
import com.obvara.android.munizapp.storage.ObjectStore;

final class SaveReportsTask implements Runnable {

    final Context context;
    final StoreCallback callback;
    final Handler handler;
    final String key;
    final int storeType;
    final BaseModel dataObject;

    SaveReportsTask(Context context, StoreCallback callback, Handler handler, String key, int storeType, BaseModel dataObject) {
        this.context = context;
        this.callback = callback;
        this.handler = handler;
        this.key = key;
        this.storeType = storeType;
        this.dataObject = dataObject;
    }

    @Override
    public void run() {
        Thread t = Thread.currentThread();
        // Making sure real work happens in given priority
        t.setPriority(Thread.MIN_PRIORITY); // 1
        // The lowered priorities outlast run, so whatever the thread executes next inherits them.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND); // 10

        ObjectStore store = ObjectStore.getInstance(context);
        // Without a store nothing is written, and a failure with an IllegalArgumentException is
        // reported.
        if (store == null) {
            DataLoader.notifySaved(callback, handler, false, new IllegalArgumentException("Unable to access" +
                    " store while saving reports!"), key);
        } else {
            store.putObject(storeType, key, dataObject);
            // Success follows any putObject call that returns without throwing.
            DataLoader.notifySaved(callback, handler, true, null, key);
        }
    }
}
