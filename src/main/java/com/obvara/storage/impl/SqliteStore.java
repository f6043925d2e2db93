package com.obvara.storage.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.obvara.storage.Store;
import com.obvara.storage.StoreErrorListener;
import com.obvara.storage.StoreOperationError;
import com.obvara.storage.UnsupportedOperationException;
import com.obvara.storage.impl.sql.DbHelper;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * Implementation of the Store interface supported by an Sqlite database
 * <p/>
 * <p>
 * This store implementation also supports optionally caching all data in memory to provide access with very low
 * latency, while loading data in the background; it also supports serializing Objects into and out of data.
 * <p/>
 * <p>
 * Note that this implementation does not throw a StoreException; instead, SQL errors that occur
 * are notified to any registered listener; see {@link #setErrorListener(StoreErrorListener)}
 * <p/>
 */
public class SqliteStore implements Callback, Store {

    /**
     * Every instance starts its own thread with this name.
     */
    private static final String STORE_THREAD_NAME = "storeThread";

    /** Error code when reading an entry from the Sqlite storage fails */
    public final static int ERROR_SQL_OPEN_READ_ONLY = -1;

    /** Error code when the Sqlite database cannot be opened */
    public final static int STORAGE_OP_OPEN_DB = 0;
    /** Notification code when loading the contents of the Sqlite storage into cache */
    public final static int STORAGE_OP_INIT = 1;
    /** Notification code when storing data to an Sqlite storage */
    public final static int STORAGE_OP_PUT = 2;
    /** Notification code when deleting from an Sqlite storage */
    public final static int STORAGE_OP_DELETE = 3;
    /** Notification code when clearing all data from an Sqlite storage */
    public final static int STORAGE_OP_CLEAR = 4;

    /**
     * Set when clear() runs before the cache load has finished, so the load skips every row it
     * reads.
     */
    private volatile boolean deletedAll = false;
    /**
     * Holds keys deleted during the load so that stale database rows are not added back to the
     * cache; it is emptied once loading is done.
     */
    private final Set<Key> deletedKeys = Collections.synchronizedSet(new HashSet<Key>()); // to keep track of data deleted before the load from db has finished
    /**
     * Raw bytes per key; it is only read after cacheInitialized is true.
     */
    private final Map<Key, byte[]> cache = Collections.synchronizedMap(new HashMap<Key, byte[]>());
    /**
     * Deserialized objects per key; these are the same instances that callers hand in or get back.
     */
    private final Map<Key, Object> objectCache = Collections.synchronizedMap(new HashMap<Key, Object>());
    private volatile DbHelper dbHelper;
    private Handler backgroundHandler;
    /**
     * When false, nothing ever goes into the cache maps, and every read goes to the database.
     */
    private boolean useCache;
    /**
     * Written by the background thread and read by callers, so it is volatile.
     */
    private volatile boolean cacheInitialized = false;

    private Context context;
    private StoreErrorListener errorListener;
    private Serialization serialization;

    /**
     * @param context A context from which Android resources can be acquired (eg. accessing an Sqlite Database storage)
     * @param useCache true to enable an in-memory cache for data (use with caution, as this is easily abused)
     *
     * Equivalent to calling {@link #SqliteStore(Context, boolean, Serialization)} with a null {@link Serialization} object
     */
    public SqliteStore(Context context, boolean useCache) {
        this(context, useCache, null);
    }

    /**
     * @param context A context from which Android resources can be acquired (eg. accessing an Sqlite Database storage)
     * @param useCache true to enable an in-memory cache for data (use with caution, as this is easily abused)
     * @param serialization serializes from POJO Objects into byte[] data
     *
     * Creates an {@link SqliteStore} that will save and read objects it saves into and out of data persisted in an Sqlite database
     * along with the specified {@link Serialization} to serialize and deserialize objects
     */
    public SqliteStore(Context context, boolean useCache, Serialization serialization) {
        // The helper is shared through obtain and release; close() gives it back.
        dbHelper = DbHelper.obtain(context);
        this.context = context.getApplicationContext();
        this.useCache = useCache;

        HandlerThread handlerThread = new HandlerThread(STORE_THREAD_NAME, android.os.Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        backgroundHandler = new Handler(handlerThread.getLooper(), this);
        if (useCache) {
            // Loads the whole table into memory in the background, and reads go to the database
            // until that load is done.
            backgroundHandler.sendMessage(backgroundHandler.obtainMessage(STORAGE_OP_INIT));
        }

        this.serialization = serialization;
    }

    /** {@inheritDoc} **/
    @Override
    public synchronized void clear() {
        if (useCache) {
            // Locking the cache keeps the deletedAll check consistent with the load loop, which
            // takes the same lock for each row.
            synchronized (cache) {
                if (!cacheInitialized) {
                    // Only needed while loading, because once the cache is loaded it is already
                    // exact.
                    deletedAll = true;
                }
                cache.clear();
                objectCache.clear();
            }
        }
        // Writes are queued in call order on one thread, so a clear queued after a put always
        // removes it.
        backgroundHandler.sendMessage(backgroundHandler.obtainMessage(STORAGE_OP_CLEAR));
    }

    /**
     * Closes this data storage by stopping the background thread and releasing the database helper
     */
    public synchronized void close() {
        // Puts and deletes still waiting in the queue are written before the thread stops.
        awaitQueue();
        backgroundHandler.getLooper().getThread().interrupt();
        backgroundHandler.getLooper().quit();
        DbHelper.release(dbHelper);
        // handleMessage checks for null and drops any message it gets after close.
        dbHelper = null;
    }

    @Override
    public synchronized void delete(int type, String id) {
        Key key = new Key(type, id);

        if (useCache) {
            synchronized (cache) {
                if (!cacheInitialized) {
                    // Stops the running load from adding this key back from a database row read
                    // before the delete.
                    deletedKeys.add(key);
                }
                cache.remove(key);
                objectCache.remove(key);
            }
        }

        backgroundHandler.sendMessage(backgroundHandler.obtainMessage(STORAGE_OP_DELETE, key));
    }

    @Override
    public void deleteLarge(int type, String id) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    public synchronized byte[] get(int type, String id) {
        if (useCache && cacheInitialized) {
            // The cache is the whole truth once loaded; a key that is not present gives null
            // without asking the database.
            return cache.get(new Key(type, id));
        } else {
            // Writes queued before this read reach the database first.
            awaitQueue();
            Cursor cursor = null;
            try {
                // The id goes through String.valueOf, so a null id is sent as the text "null".
                cursor = dbHelper.getReadableDatabase().query("storage", new String[] { "data" }, "type = ? AND key = ?", new String[] { String.valueOf(type), String.valueOf(id) }, null, null, null, "1");
                if (cursor.moveToFirst()) {
                    return cursor.getBlob(0);
                }
            } catch (SQLiteException e) {
                // Errors are reported to the listener rather than thrown, and the caller gets
                // null.
                notifyErrorListener(e, ERROR_SQL_OPEN_READ_ONLY);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }
    }

    @Override
    public InputStream getLarge(int type, String id) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    public <T> T getObject(final int type, final String id, final Class<? extends T> cls) {
        Key key = new Key(type, id);
        T output = null;
        if (useCache && cacheInitialized) {
            // Objects are built lazily from the bytes and then kept in objectCache, so later calls
            // return the same instance.
            if (cache.containsKey(key) && !objectCache.containsKey(key)) {
                objectCache.put(key, serialization.deserialize(get(type, id), cls));
            }
            output = (T) objectCache.get(key);
        } else {
            byte[] data = get(type, id);
            // Empty or missing data gives null without calling the Serialization.
            if (data != null && data.length > 0) {
                output = serialization.deserialize(data, cls);
            }
        }
        return output;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (dbHelper == null) {
            return false;
        }
        SQLiteDatabase db = null;
        try {
            // Opening is retried for every message, so the failure path below can run many times.
            db = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            // The database cannot be opened; delete its file and try to recreate it
            if (dbHelper.dbExists(context)) {
                // Deleting the database file loses all stored data in exchange for a working
                // database.
                dbHelper.deleteDb(context);
                try {
                    db = dbHelper.getWritableDatabase();
                } catch (Exception e2) {
                    notifyErrorListener(e2, STORAGE_OP_OPEN_DB);
                }
            } else {
                notifyErrorListener(e, STORAGE_OP_OPEN_DB);
            }
        }

        if (db == null) {
            // Returning true marks the message as handled, so it is not retried.
            return true; // the database is unavailable; the message is dropped
        }

        switch (msg.what) {
            case STORAGE_OP_INIT: {
                Cursor cursor = null;
                try {
                    try {
                        cursor = db.query("storage", new String[] { "type", "key", "data" }, null, null, null, null, null, null);
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                Key key = new Key(cursor.getInt(0), cursor.getString(1));
                                synchronized (cache) {
                                    // We add the data from the database to the cache if
                                    // We dont already have it in the cache (data added during init process)
                                    // We haven't deleted that KVP in the meantime (deleted during init process)
                                    // We havent done a delete all
                                    if (!cache.containsKey(key) && !deletedKeys.contains(key) && !deletedAll) {
                                        cache.put(key, cursor.getBlob(2));
                                    }
                                }
                            }
                        }
                    } finally {
                        if (cursor != null) cursor.close();
                    }
                    // the cache is only used once it has been fully loaded
                    cacheInitialized = true;
                    deletedKeys.clear();
                } catch (Exception e) {
                    notifyErrorListener(e, STORAGE_OP_INIT);
                }
                break;
            }
            case STORAGE_OP_DELETE:
                try {
                    Key key = (Key) msg.obj;
                    db.delete("storage", "type = ? AND key = ?", new String[] { String.valueOf(key.type), key.id });
                } catch (Exception e) {
                    notifyErrorListener(e, STORAGE_OP_DELETE);
                }
                break;
            case STORAGE_OP_PUT:
                try {
                    KeyValuePair kv = (KeyValuePair) msg.obj;
                    ContentValues cv = new ContentValues(3);
                    cv.put("type", kv.key.type);
                    cv.put("key", kv.key.id);
                    cv.put("data", kv.value);
                    // CONFLICT_REPLACE makes this an upsert on the table's unique constraint.
                    db.insertWithOnConflict("storage", "key", cv, SQLiteDatabase.CONFLICT_REPLACE);
                } catch (Exception ex) {
                    notifyErrorListener(ex, STORAGE_OP_PUT);
                }
                break;
            case STORAGE_OP_CLEAR:
                try {
                    db.execSQL("DELETE FROM storage");
                } catch (Exception e) {
                    notifyErrorListener(e, STORAGE_OP_CLEAR);
                }
                break;
            default:
                // Unknown codes are left for other handlers.
                return false;

        }
        return true;
    }

    /**
     * Waits until the background thread has handled every message queued so far.
     */
    private void awaitQueue() {
        final CountDownLatch done = new CountDownLatch(1);
        if (backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        })) {
            try {
                done.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Notify the registered error listener, if there is one, of an error
     *
     * @param e The exception that caused the error
     * @param code An internal code for the operation that caused the error
     */
    protected void notifyErrorListener(Exception e, int code) {
        if (errorListener != null) {
            errorListener.onStoreError(new StoreOperationError(StoreOperationError.SOURCE_SQLSTORE, code, e));
        }
    }

    @Override
    public synchronized void put(int type, String id, byte[] data) {
        Key key = new Key(type, id);
        if (useCache) {
            cache.put(key, data);
            // The object built from the old bytes is stale now.
            objectCache.remove(key);
        }
        backgroundHandler.sendMessage(backgroundHandler.obtainMessage(STORAGE_OP_PUT, new KeyValuePair(key, data)));
    }

    @Override
    public void putLarge(int type, String id, InputStream inputStream) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    public synchronized void putObject(final int type, final String id, final Object obj) {
        put(type, id, serialization.serialize(obj));
        if (useCache) {
            // The caller's object is stored as given, so changing it later changes what getObject
            // returns without writing the change to storage.
            objectCache.put(new Key(type, id), obj);
        }
    }

    @Override
    public void setErrorListener(StoreErrorListener listener) {
        this.errorListener = listener;
    }

    @Override
    public boolean supportsLargeBlobs() {
        return false;
    }

    static class Key {
        int type;
        String id;

        public Key(int type, String id) {
            this.type = type;
            this.id = id;
        }

        @Override
        public boolean equals(Object o) {
            // Compares ids with TextUtils.equals, so two null ids are equal.
            return o instanceof Key ? (((Key) o).type == type) && (TextUtils.equals(((Key) o).id, id)) : super.equals(o);
        }

        @Override
        public int hashCode() {
            // Throws NullPointerException for a null id, even though equals accepts one.
            return type + id.hashCode();
        }
    }

    /**
     * Carries one put to the background thread; value may be null.
     */
    public static class KeyValuePair {
        public Key key;
        public byte[] value;

        public KeyValuePair(Key key, byte[] value) {
            this.key = key;
            this.value = value;
        }
    }
}
