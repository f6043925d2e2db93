/*
 * Hands one remove result to a StoreCallback when run: onDataRemoved on success, otherwise
 * onRemoveFailed with the error, each with the key.
 */
package com.obvara.android.munizapp.util;

final class RemoveResultNotifier implements Runnable {

    final boolean success;
    final StoreCallback callback;
    final String key;
    final Exception error;

    RemoveResultNotifier(boolean isSuccessful, StoreCallback callback, String key, Exception error) {
        this.success = isSuccessful;
        this.callback = callback;
        this.key = key;
        this.error = error;
    }

    @Override
    public void run() {
        // The error is unused when success is true.
        if (success) {
            callback.onDataRemoved(key);
        } else {
            callback.onRemoveFailed(error, key);
        }
    }
}
