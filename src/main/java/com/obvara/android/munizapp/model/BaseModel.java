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
		
		if(o instanceof BaseModel) {
			
			// Compares references of the shared static id, so any two models count as equal.
			return ((BaseModel)o).getId() == getId();
		}
		else {
			
			return super.equals(o);
		}
	}
	
	@Override
    public String toString() {
		
		final StringBuilder sb = new StringBuilder();
		
		sb.append(getClass().getSimpleName());
		sb.append(" with id: " + getId());
		
		return sb.toString();
	}
}
