package com.obvara.android.munizapp.remote;

import com.obvara.android.munizapp.model.ApiResult;
import com.obvara.android.munizapp.model.MessageThread;

/**
 * Callback for MessagesRequest. onMessagesLoaded() is called when a new list is
 * downloaded from the server. onMessagesFailed() is called when a download fails.
 * 
 */
public interface MessagesCallback {

	/**
	 * Receives every message of the requested issue.
	 */
	void onMessagesLoaded(MessageThread messages);

	/**
	 * Receives the server's validation result or a client-made result with code 2.
	 */
	void onMessagesFailed(ApiResult error);
}
