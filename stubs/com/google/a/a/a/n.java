/*
 * Stand-in for the analytics library's activity tracker (not served by any registry). Analytics
 * are not rebuilt: it keeps the activity that is started and hands out one tracker.
 */
package com.google.a.a.a;

import android.app.Activity;

public class n {
    private static final n instance = new n();
    private static final bm tracker = new bm();
    private Activity started;

    public static n a() {
        return instance;
    }

    public static bm b() {
        return tracker;
    }

    /** The activity starts. */
    public void a(Activity activity) {
        started = activity;
    }

    /** The activity stops. */
    public void b(Activity activity) {
        if (started == activity) {
            started = null;
        }
    }
}
