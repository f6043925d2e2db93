package com.obvara.android.munizapp.remote;

import com.obvara.android.munizapp.model.ApiResult;
import com.obvara.android.munizapp.model.Issue;

/**
 * Callback for IssueRequest. onIssueLoaded() is called when an Issue is
 * downloaded from the server. onIssueFailed() is called when a download fails.
 * 
 */
public interface IssueCallback {

	/**
	 * Receives the issue parsed from the server's response.
	 */
	void onIssueLoaded(Issue report);

	/**
	 * Receives the server's validation result or a client-made result with code 2.
	 */
	void onIssueFailed(ApiResult error);
}
