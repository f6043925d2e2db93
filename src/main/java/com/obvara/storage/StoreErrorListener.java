/*
 * Callback through which a store reports failures it does not throw.
 */
package com.obvara.storage;

public interface StoreErrorListener {
    /**
     * SqliteStore may call this from its background thread.
     */
    public void onStoreError(final StoreOperationError error);
}
