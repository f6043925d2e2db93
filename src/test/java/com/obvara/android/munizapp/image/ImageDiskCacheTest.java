/*
 * Checks the image pipeline's disk side: how UriImageLoader scales a bitmap, a bitmap written
 * through the loader and read back, and DiskCache's own rules for aborted edits and size-bounded
 * eviction. The last two tests open DiskCache directly in a fresh temporary folder, close it and
 * reopen it. What they assert is therefore what the journal keeps, not just what the open instance
 * holds in memory. The put and has helpers wrap the edit, commit, get and close steps the tests
 * repeat.
 */
package com.obvara.android.munizapp.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.obvara.android.munizapp.util.DiskCache;
import com.obvara.android.munizapp.util.DiskCacheEditor;
import com.obvara.android.munizapp.util.DiskCacheSnapshot;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageDiskCacheTest {

    /**
     * Gives each test its own directory, removed afterwards, so a cache opened in one test never
     * reads another test's journal.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes value at index 0 of the entry. Only after commit does get see it, as the aborted-edit
     * test shows by contrast.
     */
    private static void put(DiskCache cache, String key, String value) throws IOException {
        DiskCacheEditor editor = cache.edit(key);
        editor.writeString(0, value);
        editor.commit();
    }

    /**
     * Closes the snapshot at once and reports only presence. The eviction test relies on this read
     * counting as a use of the entry.
     */
    private static boolean has(DiskCache cache, String key) throws IOException {
        DiskCacheSnapshot snapshot = cache.get(key);
        if (snapshot != null) {
            snapshot.close();
        }
        return snapshot != null;
    }

    @Test
    public void fitScalingCropsFromTheScalersOffset() {
        // a 1000x2000 image in a 500x400 view keeps rows 200 to 1000 (FitScaler's example)
        Bitmap scaled = new UriImageLoader(RuntimeEnvironment.getApplication(), null).processBitmap(
                new ImageRequest(Uri.parse("file:///photo.jpg"), 500, 400, 2), Bitmap.createBitmap(1000, 2000, Bitmap.Config.ARGB_8888));
        // The 800 rows are the view's 400 rows at the 0.5 scale that fits the 1000-wide image to
        // 500. The starting row 200 comes from the scaler's offset.
        assertEquals(200, shadowOf(scaled).getCreatedFromY());
        assertEquals(800, shadowOf(scaled).getCreatedFromHeight());
    }

    @Test
    public void bitmapPutThroughTheLoaderIsReadBackAfterTheCacheIsReopened() {
        // Reports external storage as mounted before the loader touches its disk cache.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImageLoader loader = new UriImageLoader(RuntimeEnvironment.getApplication(), null);
        ImageRequest request = new ImageRequest(Uri.parse("http://localhost/logo.png"), 40, 30, 0);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);

        // Nothing has been stored for this request yet, so the first read must come back null.
        assertNull(loader.getBitmapFromDiskCache(request));
        // each call releases the shared cache, which closes it; the next one opens it from its journal
        loader.putBitmapInDiskCache(request, bitmap);
        Bitmap read = loader.getBitmapFromDiskCache(request);

        // The bitmap comes back from disk at the 40 by 30 size it was written with.
        assertNotNull(read);
        assertEquals(40, read.getWidth());
        assertEquals(30, read.getHeight());
    }

    @Test
    public void abortedEditLeavesNoEntry() throws IOException {
        File dir = folder.newFolder();
        DiskCache cache = DiskCache.open(dir, 1, 1, 1000);
        DiskCacheEditor editor = cache.edit("k");
        editor.writeString(0, "half");
        editor.abort();
        // The half-written value is invisible in the open cache, and below it stays invisible
        // after reopening from the journal.
        assertNull(cache.get("k"));
        cache.close();

        cache = DiskCache.open(dir, 1, 1, 1000);
        assertNull(cache.get("k"));
        // No file from the aborted edit is left beside the journal.
        assertEquals(1, dir.list().length); // the journal alone
        cache.close();
    }

    @Test
    public void cacheTrimsLeastRecentlyUsedEntriesToItsSize() throws IOException {
        File dir = folder.newFolder();
        // A limit of 13 fits two six-character values (12) but not three (18), so the third put
        // must evict one entry.
        DiskCache cache = DiskCache.open(dir, 1, 1, 13);
        put(cache, "first", "aaaaaa");
        put(cache, "second", "bbbbbb");
        // Reading first makes second the least recently used entry, so second is the one the third
        // put evicts.
        has(cache, "first");
        put(cache, "third", "cccccc");
        cache.close();

        cache = DiskCache.open(dir, 1, 1, 13);
        assertEquals(false, has(cache, "second"));
        assertEquals(true, has(cache, "first"));
        assertEquals(true, has(cache, "third"));
        cache.close();
    }
}
