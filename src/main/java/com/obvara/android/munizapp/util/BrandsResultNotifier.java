package com.obvara.android.munizapp.util;

import com.obvara.android.munizapp.model.BaseModel;

/**
 * Delivers a load result to the callback, presumably on the handler's thread.
 */
final class BrandsResultNotifier implements Runnable {

    final boolean success;
    final StoreCallback callback;
    final BaseModel brands;
    final String key;
    final Exception error;

    BrandsResultNotifier(boolean isSuccessful, StoreCallback callback, BaseModel brands, String key, Exception error) {
        this.success = isSuccessful;
        this.callback = callback;
        this.brands = brands;
        this.key = key;
        this.error = error;
    }

    @Override
    public void run() {
        // Exactly one callback fires; the error is used only on failure.
        if (success) {
            callback.onBrandsLoaded(brands, key);
        } else {
            callback.onBrandsFailed(error, key);
        }
    }
}
