package com.obvara.android.munizapp.util;

//google maps api gives back a json string with an OVER_QUERY_LIMIT if this
//has been exceeded
public final class LimitExceededException extends Exception {
	public LimitExceededException() {

	}
}
