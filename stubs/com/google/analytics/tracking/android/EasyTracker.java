/*
 * Stand-in for the analytics library's activity tracker (not served by any registry). Analytics
 * are not rebuilt: it keeps the activity that is started and hands out one tracker.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker {
    private static final EasyTracker instance = new EasyTracker();
    private static final Tracker tracker = new Tracker();
    private Activity started;

    public static EasyTracker getInstance() {
        return instance;
    }

    public static Tracker getTracker() {
        return tracker;
    }

    /** The activity starts. */
    public void activityStart(Activity activity) {
        started = activity;
    }

    /** The activity stops. */
    public void activityStop(Activity activity) {
        if (started == activity) {
            started = null;
        }
    }
}
