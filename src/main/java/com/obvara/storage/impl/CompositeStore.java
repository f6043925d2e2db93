package com.obvara.storage.impl;

import android.content.Context;

import com.obvara.storage.Store;
import com.obvara.storage.StoreErrorListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implementation of the {@link Store} interface that combines a {@link SqliteStore} for regular entries
 * with a {@link FileStore} for large binary blobs
 *
 */
public class CompositeStore implements Store {

    /**
     * Holds only the large blobs; regular entries never reach this store.
     */
    private FileStore fileStore;
    /**
     * Holds regular entries and objects; its writes run on its own background thread.
     */
    private SqliteStore sqliteStore;

    /**
     * @param context A context from which the storage data location will be determined
     * @param external true if the external storage should be used
     * @param useCache see {@link SqliteStore#SqliteStore(Context, boolean)}
     */
    @SuppressWarnings("javadoc")
    public CompositeStore(Context context, boolean external, boolean useCache) {
        this(context, external, useCache, null);
    }

    /**
     * @param context A context from which the storage data location will be determined
     * @param external true if the external storage should be used
     * @param useCache see {@link SqliteStore#SqliteStore(Context, boolean, Serialization)}
     * @param serialization see {@link SqliteStore#SqliteStore(Context, boolean, Serialization)}
     */
    public CompositeStore(Context context, boolean external, boolean useCache, Serialization serialization) {
        // The file store is built without a Serialization, so objects must always go through the
        // Sqlite store.
        sqliteStore = new SqliteStore(context, useCache, serialization);
        fileStore = new FileStore(context, external);
    }

    @Override
    public void clear() {
        // Clears both stores; the Sqlite part is queued, so it may finish after this returns.
        fileStore.clear();
        sqliteStore.clear();
    }

    @Override
    public void close() {
        // Closing the Sqlite store stops its thread once the writes queued there are done.
        fileStore.close();
        sqliteStore.close();
    }

    @Override
    public void delete(int type, String id) {
        // Only affects regular entries; a blob with the same type and id stays until deleteLarge
        // is called.
        sqliteStore.delete(type, id);
    }

    @Override
    public void deleteLarge(int type, String id) {
        fileStore.deleteLarge(type, id);
    }

    @Override
    public byte[] get(int type, String id) {
        // Blob data is not visible here; get and getLarge read separate stores even for the same
        // key.
        return sqliteStore.get(type, id);
    }

    @Override
    public InputStream getLarge(int type, String id) throws FileNotFoundException {
        return fileStore.getLarge(type, id);
    }

    @Override
    public <T> T getObject(int type, String id, Class<? extends T> cls) {
        return sqliteStore.getObject(type, id, cls);
    }

    @Override
    public void put(int type, String id, byte[] data) {
        sqliteStore.put(type, id, data);
    }

    @Override
    public void putLarge(int type, String id, InputStream inputStream) throws IOException {
        fileStore.putLarge(type, id, inputStream);
    }

    @Override
    public void putObject(int type, String id, Object obj) {
        sqliteStore.putObject(type, id, obj);
    }

    @Override
    public void setErrorListener(StoreErrorListener listener) {
        // Both fields are always set by the constructor, so these checks never skip the call here.
        if (sqliteStore != null) {
            sqliteStore.setErrorListener(listener);
        }
        if (fileStore != null) {
            fileStore.setErrorListener(listener);
        }
    }

    @Override
    public boolean supportsLargeBlobs() {
        // Always true because large blobs are routed to the file store.
        return true;
    }

}
