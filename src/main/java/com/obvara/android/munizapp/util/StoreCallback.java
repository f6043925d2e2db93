/*
 * Pairs a success and a failure method for each of load, save and remove; each receives the key
 * the operation used.
 */
package com.obvara.android.munizapp.util;

import com.obvara.android.munizapp.model.BaseModel;

/**
 * Receives the results of the background store operations.
 */
public interface StoreCallback {

    void onDataLoaded(BaseModel data, String key);

    void onSaveFailed(Exception exception, String key);

    void onLoadFailed(Exception exception, String key);

    void onDataSaved(String key);

    void onRemoveFailed(Exception exception, String key);

    void onDataRemoved(String key);
}
