/*
 * A name and value set once in the constructor. HeaderList stores these as request headers.
 */
package com.obvara.android.munizapp.model;

public class NameValuePair extends BaseModel {
	
	private static final long serialVersionUID = -721744766655772660L;

	private String name;
	
	private String value;
	
	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return this.name;
	}

	public String getValue() {
		return this.value;
	}
}
