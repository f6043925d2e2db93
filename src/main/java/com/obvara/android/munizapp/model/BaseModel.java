package com.obvara.android.munizapp.model;

import java.io.Serializable;

/**
 * Common class for all objects which are part
 * of core data structure.
 */
public class BaseModel implements Serializable {
	
	private static final long serialVersionUID = -369844618701331472L;
	
	/**
	 * Static, so every model returns the same id value.
	 */
	protected static String baseId = null;
	
	public String getId() {
		
		return baseId;
	}
	
	@Override
	public boolean equals(Object o) {
		
		if(o instanceof BaseModel && getId() != null) {
			
			// Models with an id are equal when their ids are; a model without one only to itself.
			return getId().equals(((BaseModel)o).getId());
		}
		else {
			
			return super.equals(o);
		}
	}
	
	@Override
	public int hashCode() {
		
		return getId() != null ? getId().hashCode() : super.hashCode();
	}
	
	@Override
    public String toString() {
		
		final StringBuilder sb = new StringBuilder();
		
		sb.append(getClass().getSimpleName());
		sb.append(" with id: " + getId());
		
		return sb.toString();
	}
}
