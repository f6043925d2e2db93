/*
 * A category with a numeric id, a display name, a locale and optional subcategories. An id of 0
 * means "none" and is reported as null.
 */
package com.obvara.android.munizapp.model;

import java.util.ArrayList;

public class Category extends BaseModel {
	
	private static final long serialVersionUID = 2512511183884458763L;
	
	private int id;
	private int subId;
	
	private String category;
	private String locale;
	private ArrayList<Category> subCategories;
	
	public Category(int id, String category, String locale, 
			ArrayList<Category> subCategories) {
		
		this.id = id;
		this.category = category;
		this.locale = locale;
		this.subCategories = subCategories;
	}

	public Integer getCategoryId() {
		
		if(id == 0) {
			
			return null;
		}
		else {
			
			return id;
		}
	}
	
	/**
	 * Sets new id and keeps the previous one as sub id.
	 */
	public void setId(int id) {

		// Example: with id 5, setId(12) gives getCategoryId 12 and getSubId 5. A further setId(20)
		// makes the sub id 12, and 5 is lost.
		this.subId = this.id;
		this.id = id;
	}

	public String getCategory() {
		return category;
	}

	public ArrayList<Category> getSubCategories() {
		return subCategories;
	}

	public Integer getSubId() {
		
		if(subId == 0) {
			
			return null;
		}
		else {
			
			return subId;
		}
	}
}
