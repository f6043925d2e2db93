/*
 * Receives the outcome of a push notification subscription request.
 */
package com.obvara.android.munizapp.remote;

public interface SubscribeCallback {

	void onSubscribed();

	void onUnsubscribed();
}
