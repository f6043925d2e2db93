/*
 * Strategy for choosing which part of an image to keep and how much to scale it. fit and none are
 * shared single instances.
 */
package com.obvara.android.munizapp.image;

/**
 * Computes the image scaling parameters.
 */
public abstract class Scaler {

    /**
     * Computes parameters for a fit-type scaling.
     */
    public static final Scaler fit = new FitScaler();

    /**
     * Returns nulls.
     */
    public static final Scaler none = new NullScaler();

    /**
     * Package-private, so only this package can add scalers.
     */
    Scaler() {}

    /**
     * Computes the scaling parameters.
     *
     * @param image The image information.
     * @param view The target view information.
     * @return The scaling parameters.
     */
    public abstract ScaledRect scale(ScaledRect image, ScaledRect view);
}
