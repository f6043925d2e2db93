package com.obvara.storage.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.obvara.android.munizapp.Wait;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CompositeStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Closes the store and opens it again, so that the next read comes from the database. */
    private CompositeStore reopen(CompositeStore store) {
        Wait.drain(); // the store's thread writes what was queued
        store.close();
        return new CompositeStore(context, false, true);
    }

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
    public void largeBlobIsWrittenAndReadBack() throws IOException {
        byte[] blob = new byte[300 * 1024];
        new Random(7).nextBytes(blob);
        CompositeStore store = new CompositeStore(context, false, true);
        store.putLarge(5, "photo", new ByteArrayInputStream(blob));

        InputStream in = store.getLarge(5, "photo");
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        byte[] buffer = new byte[1000];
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
        try {
            store.getLarge(5, "photo");
            fail("a deleted blob opened");
        } catch (FileNotFoundException expected) {
        }
        store.close();
    }
}
