/*
 * Holds an image's thumbnail, optimized and url strings plus a name. Only the three URL strings
 * have getters.
 */
package com.obvara.android.munizapp.model;

public class ImageUrls extends BaseModel {
	
	private static final long serialVersionUID = 1L;

	private String thumbnail;
	private String optimized;
	private String name;
	private String url;
	
	public ImageUrls() {
		super();
	}

	public String getUrl() {
		return url;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getOptimized() {
		return optimized;
	}
}
