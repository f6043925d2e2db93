/*
 * Wraps a list of product types for iteration and logging.
 */
package com.obvara.android.munizapp.model;

import java.util.ArrayList;
import java.util.Iterator;

public class ProductTypeList extends BaseModel implements Iterable<ProductType> {
	
	private static final long serialVersionUID = -7273525086689641549L;

	private ArrayList<ProductType> types;
	
	public ProductTypeList() {
		types = new ArrayList<ProductType>();
	}
	
	/**
	 * The given list is kept by reference, so later changes to it show through this object.
	 */
	public ProductTypeList(ArrayList<ProductType> types) {
		this.types = types;
	}

	public ArrayList<ProductType> getTypes() {
		return types;
	}

	@Override
	public Iterator<ProductType> iterator() {
		return types.iterator();
	}
	
	@Override
	public String toString() {
		
		Iterator<ProductType> iter = types.iterator();
		
		String s = "Types: ";
		
		while(iter.hasNext()) {
			
			ProductType pt = iter.next();
			// Example: types Bench and Lamp give "Types: Bench; Lamp; " with a trailing separator.
			s = s + pt.getType() + "; ";
		}
		
		return s;
	}
}
