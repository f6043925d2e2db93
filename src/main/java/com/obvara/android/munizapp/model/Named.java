package com.obvara.android.munizapp.model;

/**
 * Interface for objects to honor, that are named.
 *
 */
public interface Named {

    /**
     * Returns the display name of the object.
     */
    public String getName();
}
