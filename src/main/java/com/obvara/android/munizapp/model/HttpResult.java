/*
 * Outcome of an HTTP call: response stream, status code, optional exception, and a parsed model
 * attached later.
 */
package com.obvara.android.munizapp.model;

import java.io.InputStream;

public class HttpResult {

	protected InputStream stream;
	protected int statusCode;
	protected BaseModel data;
	protected Exception error;
		
	public HttpResult(InputStream is, int statusCode) {
		this(is, statusCode, null);
	}

	public HttpResult(InputStream is, int statusCode, Exception e) {
		this.stream = is;
		this.statusCode = statusCode;
		this.error = e;
		// The parsed model stays null until setData is called.
		this.data = null;
	}

	public HttpResult(Exception e) {
		// The exception-only form marks a failure with a null stream and a status code of -1.
		this(null, -1, e);
	}

	public BaseModel getData() {
		return this.data;
	}
	
	public void setData(BaseModel data) {
		this.data = data;
	}

	public InputStream getStream() {
		return this.stream;
	}

	public Exception getError() {
		return this.error;
	}

	public int getStatusCode() {
		return this.statusCode;
	}
}
