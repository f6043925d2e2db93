/*
 * Describes one HTTP request: URI, retry count, read timeout, retry delay, method, headers and
 * optional raw JSON body and file data.
 */
package com.obvara.android.munizapp.model;

import com.obvara.android.munizapp.util.AppUtils;

import java.io.InputStream;
import java.net.URI;
import java.util.Vector;

/** 
 * This class contains all data for representing a http request
 */
public class HttpRequest {

    protected int maxRetries;
    protected int readTimeout;
	protected int retryDelay;

	protected String method;
	
	/** This variable stores a list of closable stream which
	 * can be used to close all streams assigned to request 
	 */
	private Vector<InputStream> closeVector;
	protected URI uri;
	private HeaderList headers;
	private String rawJSONPostBody;
	private FileData fileData;
	private BaseModel dataObject;
	
	public HttpRequest(URI uri, int maxRetries, int readTimeout, 
			int retryDelay) {
		
		// The short form builds a GET request with an empty header list and no body or file.
		this(uri, maxRetries, readTimeout, retryDelay, 
				"GET", null, null, null);
	}

	public HttpRequest(URI uri,
            int maxRetries,
            int readTimeout,
            int retryDelay,
            String method,
            HeaderList headers,
            String rawJSONPostBody,
            FileData fileData) {

		this.uri = uri;
		this.maxRetries = maxRetries;
		this.readTimeout = readTimeout;
		this.retryDelay = retryDelay;
		this.method = method;
		// A null header list is replaced by an empty one, so getHeaders always returns a list and
		// callers can add headers without a null check.
		this.headers = headers == null ? new HeaderList() : headers;
		this.setRawJSONPostBody(rawJSONPostBody);
		this.setFileData(fileData);
	}

	public HeaderList getHeaders() {
		return this.headers;
	}

	public void setFileData(FileData fileData) {
		this.fileData = fileData;
	}

	public void setRawJSONPostBody(String rawJSONPostBody) {
		this.rawJSONPostBody = rawJSONPostBody;
	}

	public String getRawJSONPostBody() {
		return this.rawJSONPostBody;
	}

	public FileData getFileData() {
		return this.fileData;
	}

	public int getMaxRetries() {
		return maxRetries;
	}

	public String getMethod() {
		return this.method;
	}

	public URI getUri() {
		return this.uri;
	}

	public int getReadTimeout() {
		return this.readTimeout;
	}

	public int getRetryDelay() {
		return this.retryDelay;
	}

	public BaseModel getDataObject() {
		return this.dataObject;
	}

	/**
	 * Closes each collected stream without letting a failure stop the loop, then drops the
	 * collection. Calling it again finds it null and does nothing.
	 */
	public void closeStreams() {

		if(closeVector != null) {

			for(int index = 0;index < closeVector.size();index++) {

				AppUtils.closeQuietly(closeVector.get(index));
			}

			closeVector = null;
		}
	}
}
