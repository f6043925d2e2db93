package com.obvara.android.munizapp.model;

import com.obvara.android.munizapp.activity.DataCallback;

/**
 * Lets a view register, and later unregister, the callback that the activity reports results
 * through.
 */
public interface ActivityListener {
    public void registerCallback(DataCallback resultCallback);
    public void unregisterCallback(DataCallback resultCallback);
}
