/*
 * Casts an up or down vote on an issue by POSTing a JSON body to issues/{id}/vote, then returns
 * the Issue from the server's reply to a VoteCallback. vote keeps the callback and starts the
 * async request. onSuccess parses the reply with parseReport and stores it with setData.
 * onResponse reads that stored data to call onVoteRecorded or onVoteFailed.
 */
package com.obvara.android.munizapp.remote;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obvara.android.munizapp.model.ApiResult;
import com.obvara.android.munizapp.model.BaseModel;
import com.obvara.android.munizapp.model.HttpRequest;
import com.obvara.android.munizapp.model.HttpResult;
import com.obvara.android.munizapp.model.Issue;
import com.obvara.android.munizapp.network.BaseApiClient;
import com.obvara.android.munizapp.util.AppUtils;

import java.net.URI;

/**
 * This class can issue a POST in order to vote up on an issue or vote down.
 */
public class VoteRequest extends BaseApiClient {

    private static final String path = "issues/";

    private VoteCallback callback;

    public VoteRequest(Context context) {
        super(context);
    }

    /**
     * Returns the Issue that Gson parses, or null for malformed JSON after logging it. onResponse
     * turns that null into a failure.
     */
    private BaseModel parseReport(String json) {
        Issue result = null;
        try {
            Gson gson = new Gson();
            result = gson.fromJson(json, Issue.class);
        } catch (JsonSyntaxException ex) {
            log.error("parseReport", ex);
            result = null;
        }
        return result;
    }

    @Override
    protected void onSuccess(HttpResult response) {
        super.onSuccess(response);
        if (isSuccessful(response)) {
            String json = AppUtils.readStreamToString(response.getStream());
            log.debug("read response: " + json);

            BaseModel report = parseReport(json);
            response.setData(report);

        } else if (response.getStream() != null) {
            // The body of an unsuccessful result is not read, so its stream is closed here.
            AppUtils.closeQuietly(response.getStream());
        }
    }

    /**
     * Sends a vote for the issue with given id. The server responds with the issue.
     */
    public void vote(VoteCallback callback, String issueId, boolean isPositive) {
        this.callback = callback;
        // The issue id is placed between the two fixed parts, so an issueId of 7 gives baseUrl +
        // issues/7/vote.
        URI uri = URI.create(String.format("%s%s%s%s", baseUrl, path, issueId, "/vote"));
        Gson gson = new Gson();
        // The body is the model package's VoteRequest, built from isPositive and serialised by
        // Gson. It is written with its full name because this class has the same simple name.
        HttpRequest request = new HttpRequest(uri, 1, 40000, 3000, "POST", null, gson.toJson(new com.obvara.android.munizapp.model.VoteRequest(isPositive)), null);
        executeAsync(request);
    }

    @Override
    protected void onResponse(HttpResult response) {
        // A non-null Issue with no error means the vote was recorded. Validation errors forward
        // the server's ApiResult, and other failures get an ApiResult with result 2.
        if (callback != null && response.getError() == null && response.getData() != null && response.getData() instanceof Issue) {
            callback.onVoteRecorded((Issue) response.getData());
        } else if (callback != null && isValidationError(response)) {
            callback.onVoteFailed((ApiResult) response.getData());
        } else if (callback != null) {
            ApiResult error = new ApiResult(null);
            error.setResult(2);
            callback.onVoteFailed(error);
        }
    }
}
