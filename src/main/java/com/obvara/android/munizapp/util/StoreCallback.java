package com.obvara.android.munizapp.util;

import com.obvara.android.munizapp.model.BaseModel;

/**
 * Receives the results of the background store operations.
 */
public interface StoreCallback {

    void onBrandsLoaded(BaseModel brands, String key);

    void onLoadFailed(Exception exception, String key);

    void onBrandsFailed(Exception exception, String key);

    void onReportsSaved(String key);

    void onRemoveFailed(Exception exception, String key);

    void onDataRemoved(String key);
}
