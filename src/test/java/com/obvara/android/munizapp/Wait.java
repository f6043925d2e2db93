package com.obvara.android.munizapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

/** Waits for work on other threads, running what they post to the main looper. */
public final class Wait {
    private Wait() {
    }

    /**
     * Runs the main looper, its clock moving 10 ms a step as frames and delayed posts need, until
     * the condition holds, for at most ten seconds.
     */
    public static void until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what every looper, the main one and the stores' threads, has queued. */
    public static void drain() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
    }
}
