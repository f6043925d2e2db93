/*
 * Holds one title string fixed at construction.
 */
package com.obvara.android.munizapp.model;

/**
 * Model class which holds a title.
 */
public class TitledItem extends BaseModel {
	
	private static final long serialVersionUID = 1L;
	
	private String title = "";
	
	public TitledItem(String title) {
		super();
		// A null argument replaces the empty default, so getTitle then returns null.
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
