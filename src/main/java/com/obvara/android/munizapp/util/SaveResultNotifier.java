/*
 * Carries one save outcome to a StoreCallback when run, picking the method by the success flag and
 * passing the key either way.
 */
package com.obvara.android.munizapp.util;

/**
 * Delivers a save result; failures go to onSaveFailed.
 */
final class SaveResultNotifier implements Runnable {

    final boolean success;
    final StoreCallback callback;
    final String key;
    final Exception error;

    SaveResultNotifier(boolean success, StoreCallback callback, String key, Exception error) {
        this.success = success;
        this.callback = callback;
        this.key = key;
        this.error = error;
    }

    @Override
    public void run() {
        // The error may be null here; it is only read on failure.
        if (success) {
            callback.onDataSaved(key);
        } else {
            callback.onSaveFailed(error, key);
        }
    }
}
