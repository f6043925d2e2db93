/*
 * Reads one object from ObjectStore by store type and key, and reports the outcome through
 * DataLoader.notifyLoaded with the callback and handler it was built with.
 */
package com.obvara.android.munizapp.util;

import android.content.Context;
import android.os.Handler;

import com.obvara.android.munizapp.model.BaseModel;
import com.obvara.android.munizapp.storage.ObjectStore;

final class LoadBrandsFromCacheTask implements Runnable {

    final Context context;
    final StoreCallback callback;
    final Handler handler;
    final String key;
    final int storeType;

    LoadBrandsFromCacheTask(Context context, StoreCallback callback, Handler handler, String key, int storeType) {
        this.context = context;
        this.callback = callback;
        this.handler = handler;
        this.key = key;
        this.storeType = storeType;
    }

    @Override
    public void run() {
        ObjectStore store = ObjectStore.getInstance(context);
        // A missing store is reported as a failure with no data.
        if (store == null) {
            DataLoader.notifyLoaded(callback, handler, false, null, new IllegalArgumentException("loadBrandsFromCache called, can't" +
                    " access store!"), key);
        } else {
            // The stored object must be a BaseModel for this cast; a null lookup counts as a
            // failure and gets its own exception.
            BaseModel data = (BaseModel) store.getObject(storeType, key);
            boolean isSuccessful = data != null;
            DataLoader.notifyLoaded(callback, handler, isSuccessful, data,
                    isSuccessful ? null : new IllegalArgumentException("loadBrandsFromCache called, no stored brands found!"), key);
        }
    }
}
