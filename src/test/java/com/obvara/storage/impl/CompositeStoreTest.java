/*
 * Robolectric tests of CompositeStore and SqliteStore. Byte entries are put, read back after the
 * store is closed and reopened, and then deleted. Reads must see writes issued just before them
 * while the store threads are held busy. Cached objects go through a UTF-8 text serializer and
 * must follow raw byte writes and clear. Large blobs are streamed in and out, must fail with
 * FileNotFoundException once deleted, and must still work after clear when there is no external
 * storage.
 */
package com.obvara.storage.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import org.robolectric.shadows.ShadowLooper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CompositeStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Keeps every store's thread busy for a moment, so that what is queued next waits there. */
    private static void holdStoreThreads() {
        // Robolectric tracks every looper it has created. Only loopers whose thread is named
        // storeThread get the 300 ms sleep posted, so anything posted to them afterwards runs only
        // after the sleep ends.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("storeThread".equals(looper.getThread().getName())) {
                new Handler(looper).post(() -> {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        // Catching InterruptedException clears the thread's interrupt flag, so
                        // this sets it again and the looper thread can still see the interruption.
                        Thread.currentThread().interrupt();
                    }
                });
            }
        }
    }

    /** Closes the store and opens it again, so that the next read comes from the database. */
    private CompositeStore reopen(CompositeStore store) {
        holdStoreThreads(); // what was queued is still waiting when the store closes
        store.close();
        // Opens a fresh store with the same arguments the tests use, so the next read goes to what
        // the closed store left behind.
        return new CompositeStore(context, false, true);
    }

    /** Stores text as its UTF-8 bytes. */
    private static final Serialization TEXT = new Serialization() {
        @Override
        public <T> T deserialize(byte[] data, Class<? extends T> clazz) {
            // clazz.cast throws ClassCastException unless clazz accepts a String, so calling
            // getObject with any other class fails here.
            return clazz.cast(new String(data, StandardCharsets.UTF_8));
        }

        @Override
        public byte[] serialize(Object obj) {
            // Only String values can be stored; any other object throws ClassCastException at this
            // cast.
            return ((String) obj).getBytes(StandardCharsets.UTF_8);
        }
    };

    @Test
    public void entryIsPutReadBackAndDeleted() {
        CompositeStore store = new CompositeStore(context, false, true);
        store.put(3, "brands", new byte[] { 1, 2, 3 });
        store = reopen(store);
        assertArrayEquals(new byte[] { 1, 2, 3 }, store.get(3, "brands"));

        store.delete(3, "brands");
        store = reopen(store);
        assertNull(store.get(3, "brands"));
        store.close();
    }

    @Test
    public void readsSeeTheWritesQueuedBeforeThem() {
        SqliteStore store = new SqliteStore(context, false);
        // Anything the put hands to the store thread is still waiting behind the sleep when get
        // runs. The assertion therefore holds only if the read sees that pending write, and the
        // same applies to the delete below.
        holdStoreThreads();
        store.put(4, "draft", new byte[] { 7 });
        assertArrayEquals(new byte[] { 7 }, store.get(4, "draft"));
        holdStoreThreads();
        store.delete(4, "draft");
        assertNull(store.get(4, "draft"));
        store.close();
    }

    @Test
    public void cachedObjectsFollowNewBytesAndClear() {
        SqliteStore store = new SqliteStore(context, true, TEXT);
        store.get(6, "title"); // the cache has loaded
        store.putObject(6, "title", "first");
        assertEquals("first", store.<String>getObject(6, "title", String.class));
        // Raw bytes written under the same key must replace the cached "first", so getObject must
        // now decode "second".
        store.put(6, "title", "second".getBytes(StandardCharsets.UTF_8));
        assertEquals("second", store.<String>getObject(6, "title", String.class));
        store.clear();
        // After clear, the cached object is gone as well as the bytes, so getObject gives null.
        assertNull(store.getObject(6, "title", String.class));
        store.close();
    }

    @Test
    public void largeBlobIsWrittenAndReadBack() throws IOException {
        // 300 * 1024 = 307,200 bytes, and the fixed seed 7 makes the content the same on every
        // run.
        byte[] blob = new byte[300 * 1024];
        new Random(7).nextBytes(blob);
        CompositeStore store = new CompositeStore(context, false, true);
        store.putLarge(5, "photo", new ByteArrayInputStream(blob));

        InputStream in = store.getLarge(5, "photo");
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        byte[] buffer = new byte[1000];
        // Copies until read returns -1, writing only the n bytes that each call filled. A call may
        // fill less than the 1000-byte buffer, so writing the whole buffer would corrupt the copy.
        for (int n; (n = in.read(buffer)) != -1; ) {
            read.write(buffer, 0, n);
        }
        in.close();
        assertArrayEquals(blob, read.toByteArray());
        store.close();
    }

    @Test
    public void missingOrDeletedBlobFailsToOpen() throws IOException {
        CompositeStore store = new CompositeStore(context, false, true);
        store.putLarge(5, "photo", new ByteArrayInputStream(new byte[] { 9 }));
        store.deleteLarge(5, "photo");
        // Only FileNotFoundException counts as a pass. Any other IOException escapes through the
        // throws clause, and a successful open reaches fail.
        try {
            store.getLarge(5, "photo");
            fail("a deleted blob opened");
        } catch (FileNotFoundException expected) {
        }
        store.close();
    }

    @Test
    public void blobsAreKeptAfterAClearAndWithoutExternalStorage() throws IOException {
        // getExternalFilesDir gives null when external storage is unavailable, so the store must
        // handle the blob without an external files directory.
        Context noExternal = new ContextWrapper(context) {
            @Override
            public File getExternalFilesDir(String type) {
                return null; // external storage is not mounted
            }
        };
        CompositeStore store = new CompositeStore(noExternal, true, true);
        // clear runs before the blob is written, and the blob must then open and give back its
        // first byte, 4.
        store.clear();
        store.putLarge(5, "photo", new ByteArrayInputStream(new byte[] { 4, 2 }));
        InputStream in = store.getLarge(5, "photo");
        assertEquals(4, in.read());
        in.close();
        store.close();
    }
}
