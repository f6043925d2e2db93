/*
 * Immutable description of one bitmap load. cacheKey combines size, scale type and the hash of the
 * URI string, for example 100x200|3|<hash>, so the same URI at another size or scale type gets its
 * own key.
 */
package com.obvara.android.munizapp.image;

import android.net.Uri;

/**
 * Encapsulation of a request to load a bitmap.
 */
public final class ImageRequest {

    public final Uri uri;
    public final int width;
    public final int height;
    public final String cacheKey;
    public final String uriHash;
    public final int scaleType;

    ImageRequest(Uri uri, int width, int height, int scaleType) {
        this.uri = uri;
        this.width = width;
        this.height = height;
        cacheKey = String.format("%dx%d|%d|%s", width, height, scaleType, String.valueOf(uri.toString().hashCode()));
        uriHash = String.valueOf(uri.toString().hashCode());
        this.scaleType = scaleType;
    }
}
