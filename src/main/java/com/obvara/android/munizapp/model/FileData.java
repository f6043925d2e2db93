/*
 * Holds a file's name, path, type string and byte content. HttpRequest carries one as its file
 * data.
 */
package com.obvara.android.munizapp.model;

public class FileData {
	private String name;
	
	private String type;
	
	private byte[] data;
	private String path;
	
	public FileData(String name, String path, String type, byte[] data) {
		
		this.name = name;
		this.path = path;
		this.type = type;
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public byte[] getData() {
		return data;
	}
}
