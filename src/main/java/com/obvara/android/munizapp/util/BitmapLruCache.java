package com.obvara.android.munizapp.util;

import android.graphics.Bitmap;

/**
 * LruCache of bitmaps whose entries are sized from their pixel count.
 */
class BitmapLruCache extends android.support.v4.util.LruCache {
	final BitmapCache owner;

	BitmapLruCache(BitmapCache owner, int maxSize) {
		super(maxSize);
		this.owner = owner;
	}

	protected int bitmapSize(String key, Bitmap bitmap) {
		// Charges four bytes per pixel so entry sizes use the same byte units as the cache limit.
		return (int) AppUtils.quadruple(bitmap.getWidth() * bitmap.getHeight());
	}

	@Override
	protected int sizeOf(Object key, Object value) {
		return bitmapSize((String) key, (Bitmap) value);
	}
}
