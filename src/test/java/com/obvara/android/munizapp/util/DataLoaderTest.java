/*
 * Checks DataLoader's save, load and delete for one key in the app context, and that saving null
 * is reported as a save failure. Results arrive only through StoreCallback, so Recorder logs each
 * callback as a line of text. await waits for the expected count before the next step starts, and
 * the final list shows the whole sequence in order.
 */
package com.obvara.android.munizapp.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.obvara.android.munizapp.Wait;
import com.obvara.android.munizapp.model.BaseModel;
import com.obvara.android.munizapp.model.Brand;
import com.obvara.android.munizapp.model.BrandList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {

    /** Records every callback in order. */
    static class Recorder implements StoreCallback {
        /**
         * Synchronized because callbacks may append from the store's thread while the test thread
         * polls the size.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        BaseModel loaded;

        public void onDataLoaded(BaseModel brands, String key) {
            loaded = brands;
            events.add("loaded " + key);
        }

        public void onSaveFailed(Exception exception, String key) {
            events.add("save failed " + key);
        }

        public void onLoadFailed(Exception exception, String key) {
            events.add("load failed " + key);
        }

        public void onDataSaved(String key) {
            events.add("saved " + key);
        }

        public void onRemoveFailed(Exception exception, String key) {
            events.add("remove failed " + key);
        }

        public void onDataRemoved(String key) {
            events.add("removed " + key);
        }
    }

    /**
     * Waiting for an exact count and then draining lets each step finish before the next begins,
     * so a load never races the save or delete it depends on.
     */
    private void await(final Recorder recorder, final int count) {
        Wait.until(() -> recorder.events.size() == count);
        // the store writes on its own thread
        Wait.drain();
    }

    @Test
    public void objectIsSavedLoadedAndDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        Recorder recorder = new Recorder();
        ArrayList<Brand> brands = new ArrayList<Brand>();
        brands.add(new Brand(4, "Lakeside", "http://localhost/lakeside/", null, true, false, "lk", null, null, null));

        DataLoader.saveDataObjects(context, new BrandList(brands), recorder, 0, "brands");
        await(recorder, 1);
        DataLoader.loadData(context, recorder, 0, "brands");
        await(recorder, 2);
        assertEquals("Lakeside", ((BrandList) recorder.loaded).findById(4).getName());

        DataLoader.deleteData(context, recorder, 0, "brands");
        await(recorder, 3);
        DataLoader.loadData(context, recorder, 0, "brands");
        await(recorder, 4);
        // After deletion the same load reports a failure, not an empty result.
        assertEquals(List.of("saved brands", "loaded brands", "removed brands", "load failed brands"), recorder.events);
    }

    @Test
    public void savingNothingIsReportedAsFailure() {
        Recorder recorder = new Recorder();
        // A null object yields a single save-failed event and no saved event.
        DataLoader.saveDataObjects(RuntimeEnvironment.getApplication(), null, recorder, 0, "brands");
        await(recorder, 1);
        assertEquals(List.of("save failed brands"), recorder.events);
    }
}
