/*
 * Keeps request headers as name-value pairs, to be read through getHeaders.
 */
package com.obvara.android.munizapp.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This is a list of request headers. The iterator
 * is not implemented and returns null.
 */
public class HeaderList extends BaseModel implements Iterable<NameValuePair> {

	private static final long serialVersionUID = -6846906877425873923L;

	private List<NameValuePair> headers;

	public HeaderList() {
		// A synchronized list makes each single add or get thread-safe, but iterating over it
		// still needs a block synchronized on the list.
		this.setHeaders(Collections.synchronizedList(new ArrayList<NameValuePair>()));
	}

	public List<NameValuePair> getHeaders() {
		return this.headers;
	}

	public void addHeader(NameValuePair nameValuePair) {
		this.headers.add(nameValuePair);
	}

	/**
	 * The list is stored as given without being wrapped, so a replacement list is synchronized
	 * only if the caller made it so.
	 */
	public void setHeaders(List<NameValuePair> headers) {
		this.headers = headers;
	}

	@Override
	public Iterator<NameValuePair> iterator() {
		return null;
	}
}
