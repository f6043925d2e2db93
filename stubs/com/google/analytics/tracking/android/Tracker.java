/*
 * Stand-in for the analytics library's tracker (not served by any registry). Analytics are not
 * rebuilt: events are written to the log and sent nowhere.
 */
package com.google.analytics.tracking.android;

public class Tracker {
    public void sendEvent(String category, String action, String label, Long value) {
        android.util.Log.d("Analytics", category + "/" + action + "/" + label + "/" + value);
    }
}
