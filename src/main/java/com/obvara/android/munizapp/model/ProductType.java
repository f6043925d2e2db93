/*
 * A product type with a numeric id, a display name, a locale and optional subtypes. An id of 0
 * means "none" and is reported as null.
 */
package com.obvara.android.munizapp.model;

import java.util.ArrayList;

public class ProductType extends BaseModel {
	
	private static final long serialVersionUID = -1312489964513815298L;
	
	private int id;
	private int subId;
	
	private String type;
	private String locale;
	private ArrayList<ProductType> subTypes;
	
	public ProductType(int id, String type, String locale, 
			ArrayList<ProductType> subTypes) {
		
		this.id = id;
		this.type = type;
		this.locale = locale;
		this.subTypes = subTypes;
	}

	public Integer getTypeId() {
		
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

		// Example: with id 3, setId(8) gives getTypeId 8 and getSubId 3. Calling setId again
		// overwrites the sub id with 8.
		this.subId = this.id;
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public ArrayList<ProductType> getSubTypes() {
		return subTypes;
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
