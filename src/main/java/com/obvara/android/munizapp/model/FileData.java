package com.obvara.android.munizapp.model;

/**
 * In-memory file for upload: name, path, content type and bytes.
 */
public class FileData {
	private String name;
	
	private String type;
	
	private byte[] data;
	private String path;
	
	public FileData(String n, String p, String t, byte[] d) {
		
		this.name = n;
		this.path = p;
		this.type = t;
		this.data = d;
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
