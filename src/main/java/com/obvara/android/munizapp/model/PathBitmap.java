/*
 * Pairs a bitmap with its path string, both set once at construction.
 */
package com.obvara.android.munizapp.model;

import android.graphics.Bitmap;

public class PathBitmap {
	
	private String path;
	private Bitmap bitmap;

	public PathBitmap(String path, Bitmap bitmap) {
		
		this.path = path;
		this.bitmap = bitmap;
	}

	public String getPath() {
		return path;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
