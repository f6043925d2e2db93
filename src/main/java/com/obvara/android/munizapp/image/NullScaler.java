/*
 * Scaler that always returns null, for callers that want no scaling.
 */
package com.obvara.android.munizapp.image;

final class NullScaler extends Scaler {

    NullScaler() { }

    @Override
    public ScaledRect scale(ScaledRect image, ScaledRect view) {
        return null;
    }
}
