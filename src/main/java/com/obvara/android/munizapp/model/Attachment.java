/*
 * Holds an attachment's size, name and URL. Only the name and URL can be read.
 */
package com.obvara.android.munizapp.model;

public class Attachment extends BaseModel {
	
	private static final long serialVersionUID = 1L;
	
	private double size;
	private String name;
	private String url;
	
	public Attachment() {
		super();
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
