/*
 * Fetches one issue by id from issues/{id} and delivers it to an IssueCallback. fetchIssue saves
 * the callback and starts the async request. onSuccess reads the body as text, logs it, parses it
 * with parseIssue and stores the result with setData. onResponse routes that stored data to
 * onIssueLoaded or onIssueFailed.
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
 * This class requests the issue with a given id. The issue is returned as Issue object.
 * 
 */
public class IssueRequest extends BaseApiClient {

    private IssueCallback callback;

    public IssueRequest(Context context) {
        super(context);
    }

    /**
     * Returns the Issue that Gson parses from the JSON, or null when the JSON is malformed.
     * onResponse treats that null as a failure.
     */
    public BaseModel parseIssue(String json) {
        Issue result = null;
        try {
            Gson gson = new Gson();
            result = gson.fromJson(json, Issue.class);
        } catch (JsonSyntaxException ex) {
            log.error("JsonSyntaxException", ex);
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

            BaseModel report = parseIssue(json);
            response.setData(report);

        } else if (response.getStream() != null) {
            // The body of an unsuccessful result is not read, so its stream is closed here.
            AppUtils.closeQuietly(response.getStream());
        }

    }

    /**
     * Asks server for an issue with given id.
     */
    public void fetchIssue(IssueCallback callback, String issueId) {
        this.callback = callback;
        // The id is inserted as given, so an issueId of 7 builds baseUrl + issues/7.
        URI uri = URI.create(String.format("%s%s%s", baseUrl, "issues/", issueId));
        HttpRequest request = new HttpRequest(uri, 1, 40000, 3000);
        executeAsync(request);
    }

    @Override
    protected void onResponse(HttpResult response) {
        // Only a non-null Issue with no error counts as loaded. Validation errors forward the
        // server's ApiResult, and every other failure gets an ApiResult with result 2.
        if (callback != null && response.getError() == null && response.getData() != null && response.getData() instanceof Issue) {
            callback.onIssueLoaded((Issue) response.getData());
        } else if (callback != null && isValidationError(response)) {
            callback.onIssueFailed((ApiResult) response.getData());
        } else if (callback != null) {
            ApiResult error = new ApiResult(null);
            error.setResult(2);
            callback.onIssueFailed(error);
        }
    }
}
