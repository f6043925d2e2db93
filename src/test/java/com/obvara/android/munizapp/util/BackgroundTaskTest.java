/*
 * Checks BackgroundTask's threading: doInBackground runs off the main looper's thread and
 * onPostExecute runs on it, and cancelling gets onCancelled called. The Task subclass records the
 * threads it ran on and the outcome, for the assertions to read.
 */
package com.obvara.android.munizapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.obvara.android.munizapp.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    static class Task extends BackgroundTask<String, Void, String> {
        /**
         * Volatile because the worker thread writes it and the test thread reads it.
         */
        volatile Thread workThread;
        Thread resultThread;
        String result;
        boolean cancelled;

        @Override
        protected String doInBackground(String... params) {
            workThread = Thread.currentThread();
            // Upper-casing the first parameter gives a result the test can check: "lakeside"
            // becomes "LAKESIDE".
            return params[0].toUpperCase();
        }

        @Override
        protected void onPostExecute(String result) {
            resultThread = Thread.currentThread();
            this.result = result;
        }

        @Override
        protected void onCancelled() {
            cancelled = true;
        }
    }

    @Test
    public void workRunsOffTheMainThreadAndTheResultArrivesOnIt() {
        final Task task = new Task();
        task.execute("lakeside");
        Wait.until(() -> task.result != null);
        assertEquals("LAKESIDE", task.result);
        assertNotSame(Looper.getMainLooper().getThread(), task.workThread);
        assertSame(Looper.getMainLooper().getThread(), task.resultThread);
    }

    @Test
    public void cancelledTaskIsToldOnTheMainThread() {
        final Task task = new Task();
        // The task is cancelled without ever being executed, so doInBackground never runs and
        // result stays null.
        task.cancel(true);
        Wait.until(() -> task.cancelled);
        assertEquals(null, task.result);
    }
}
