package com.obvara.android.munizapp.remote;

import com.obvara.android.munizapp.model.ApiResult;
import com.obvara.android.munizapp.model.IssueList;

/**
 * Callback for IssuesListRequest. onIssuesLoaded() is called when a new list is
 * downloaded from the server. onIssuesFailed() is called when a download fails.
 */
public interface IssuesListCallback {

	/**
	 * Receives the parsed list of issues.
	 */
	void onIssuesLoaded(IssueList issues);

	/**
	 * Receives the server's validation result or a client-made result with code 2.
	 */
	void onIssuesFailed(ApiResult error);
}
