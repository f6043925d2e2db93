package com.obvara.android.munizapp.util;

/**
 * Delivers a save result; failures go to onLoadFailed rather than a save-specific method.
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
        if (success) {
            callback.onReportsSaved(key);
        } else {
            callback.onLoadFailed(error, key);
        }
    }
}
