package com.obvara.android.munizapp.fragment;

/**
 * This interface defines an observer that gets notified with
 * address corresponding to the location
 */
public interface TextCallback {

    /**
     * Will be invoked once the address is retrieved
     *
     * @param text the address name
     */
    void onResult(String text);
}
