/*
 * Wraps a list of categories for iteration and logging.
 */
package com.obvara.android.munizapp.model;

import java.util.ArrayList;
import java.util.Iterator;

public class CategoryList extends BaseModel implements Iterable<Category> {
	
	private static final long serialVersionUID = -4978437215625361258L;

	private ArrayList<Category> categories;
	
	public CategoryList() {
		categories = new ArrayList<Category>();
	}
	
	/**
	 * The given list is kept by reference, so later changes to it show through this object.
	 */
	public CategoryList(ArrayList<Category> categories) {
		this.categories = categories;
	}

	public ArrayList<Category> getCategories() {
		return categories;
	}

	@Override
	public Iterator<Category> iterator() {
		return categories.iterator();
	}
	
	@Override
	public String toString() {
		
		Iterator<Category> iter = categories.iterator();
		
		String s = "Categories: ";
		
		while(iter.hasNext()) {
			
			Category cg = iter.next();
			// Example: two categories, Roads and Parks, give "Categories: Roads; Parks; " with a
			// trailing separator.
			s = s + cg.getCategory() + "; ";
		}
		
		return s;
	}
}
