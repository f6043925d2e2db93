/*
 * Hands one load result to a StoreCallback when run: onDataLoaded with the data, or onLoadFailed
 * with the error, both with the key.
 */
package com.obvara.android.munizapp.util;

import com.obvara.android.munizapp.model.BaseModel;

final class BrandsResultNotifier implements Runnable {

    final boolean success;
    final StoreCallback callback;
    final BaseModel data;
    final String key;
    final Exception error;

    BrandsResultNotifier(boolean isSuccessful, StoreCallback callback, BaseModel data, String key, Exception error) {
        this.success = isSuccessful;
        this.callback = callback;
        this.data = data;
        this.key = key;
        this.error = error;
    }

    @Override
    public void run() {
        // Only the flag picks the branch; on success the error goes unused.
        if (success) {
            callback.onDataLoaded(data, key);
        } else {
            callback.onLoadFailed(error, key);
        }
    }
}
