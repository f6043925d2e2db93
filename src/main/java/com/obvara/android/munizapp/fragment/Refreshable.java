/*
 * Callback through which a component is told that its data is ready.
 */
package com.obvara.android.munizapp.fragment;

public interface Refreshable {
    void onDataReady();
}
