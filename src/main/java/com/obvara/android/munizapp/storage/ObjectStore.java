package com.obvara.android.munizapp.storage;

import android.content.Context;
import android.text.TextUtils;

import com.obvara.android.munizapp.util.AppUtils;
import com.obvara.storage.impl.CompositeStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Simple key-value storage.
 * <p/>
 * Values are stored with Java serialization.
 */
public class ObjectStore {
    private static ObjectStore instance;

    private app.logging.core.Log log = app.logging.core.Log.getLog(this);

    private CompositeStore store;

    /**
     * Constructor is protected; use {@link #getInstance(Context)}.
     *
     * @param context the {@link Context} of this application
     */
    protected ObjectStore(Context context) {
        store = new CompositeStore(context.getApplicationContext(), false, true);
    }

    /**
     * Use this method to retrieve an instance of this singleton class
     *
     * @param context the {@link Context} of this application
     * @return the reference to the ObjectStore
     */
    public static synchronized ObjectStore getInstance(Context context) {
        if (instance == null) {
            instance = new ObjectStore(context);
        }
        return instance;
    }

    /**
     * Returns null for an empty key, an absent entry, or a value that cannot be deserialized, for
     * example after its class changed.
     */
    public Object getObject(int storeId, String key) {
        Object result = null;
        if (TextUtils.isEmpty(key)) {
            log.warn("getStoredObject: id null!");
        } else {
            // All access locks on the store so reads and writes of the same entry do not
            // interleave.
            synchronized (store) {
                try {
                    byte[] bytes = store.get(storeId, key);
                    if (bytes != null) {
                        ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
                        ObjectInputStream in = new ObjectInputStream(bin);
                        Object value = in.readObject();
                        AppUtils.closeQuietly(in);
                        AppUtils.closeQuietly(bin);
                        result = value;
                    }
                } catch (IOException e) {
                    log.error("getStoredString", e);
                } catch (ClassNotFoundException e) {
                    log.error("getStoredString", e);
                }
            }
        }
        return result;
    }

    /**
     * Store the given Object as Serializable
     *
     * @param key
     *            the Uid as the key to persist this object
     * @param object
     *            the Object to be persisted
     */
    public void putObject(int storeId, String key, Object object) {
        if (TextUtils.isEmpty(key)) {
            log.warn("storeObject: id null!");
        } else if (object == null) {
            log.warn("storeObject: object is null!");
        } else {
            synchronized (store) {
                try {
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    ObjectOutputStream out = new ObjectOutputStream(bout);
                    out.writeObject(object);
                    store.put(storeId, key, bout.toByteArray());
                    AppUtils.closeQuietly(out);
                    AppUtils.closeQuietly(bout);
                } catch (IOException e) {
                    log.error("storeObject", e);
                }
            }
        }
    }

    /**
     * Remove the given key value pair from store.
     *
     * @param key the Uid key to be deleted.
     */
    public void removeObject(int storeId, String key) {
        // Any failure while deleting is logged and swallowed; callers get no signal.
        if (TextUtils.isEmpty(key)) {
            log.warn("deleteObject: id null, nothing deleted");
        } else {
            synchronized (store) {
                try {
                    store.delete(storeId, key);
                } catch (Exception e) {
                    log.error("deleteObject", e);
                }
            }
        }
    }
}
