package com.obvara.android.munizapp.remote;

import com.obvara.android.munizapp.model.ApiResult;
import com.obvara.android.munizapp.model.Issue;

/**
 * Callback for NewIssueRequest. onSubmitted() is called when a new Issue is successfully
 * posted. onSubmitFailed() is called when the submission fails.
 * 
 */
public interface NewIssueCallback {

	/**
	 * Receives the issue as created by the server.
	 */
	void onSubmitted(Issue report);

	/**
	 * Receives the server's validation result or a client-made result with code 2.
	 */
	void onSubmitFailed(ApiResult error);
}
