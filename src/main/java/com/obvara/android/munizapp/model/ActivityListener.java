package com.obvara.android.munizapp.model;

import com.obvara.android.munizapp.activity.DataCallback;

/**
 * Callbacks fired when a view is selected or deselected, each given the callback to report results
 * through.
 */
public interface ActivityListener {
    public void onSelected(DataCallback resultCallback);
    public void onDeselected(DataCallback resultCallback);
}
