/*
 * Callbacks reporting whether an image request ended with a displayed bitmap or failed.
 */
package com.obvara.android.munizapp.image;

import android.graphics.Bitmap;

/**
 * Image loading event listener.
 */
public interface ImageLoadListener {
    void onLoadComplete(ImageRequest request, Bitmap bitmap);

    void onLoadFailed(ImageRequest request);
}
