package com.obvara.android.munizapp.remote;

import com.obvara.android.munizapp.model.ApiResult;
import com.obvara.android.munizapp.model.Issue;

/**
 * Callback for VoteRequest. onVoteRecorded() is called when a Vote is successfully
 * posted. onVoteFailed() is called when the vote request fails.
 */
public interface VoteCallback {

	/**
	 * Receives the issue as returned after the vote.
	 */
	void onVoteRecorded(Issue report);

	/**
	 * Receives the server's validation result or a client-made result with code 2.
	 */
	void onVoteFailed(ApiResult error);
}
