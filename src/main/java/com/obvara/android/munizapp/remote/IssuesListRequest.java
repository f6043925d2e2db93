/*
 * Fetches a list of issues and passes the result to an IssuesListCallback. The request can carry
 * optional filter, location, radius and paging query parameters. fetchIssues records the callback,
 * builds the query through appendQueryParam and starts the async request. onSuccess parses the
 * JSON array into an IssueList and stores it with setData, and onResponse reads it to call
 * onIssuesLoaded or onIssuesFailed. setCallback swaps the receiver without sending a request, so a
 * response already in flight goes to the new callback.
 */
package com.obvara.android.munizapp.remote;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obvara.android.munizapp.model.ApiResult;
import com.obvara.android.munizapp.model.BaseModel;
import com.obvara.android.munizapp.model.HttpRequest;
import com.obvara.android.munizapp.model.HttpResult;
import com.obvara.android.munizapp.model.Issue;
import com.obvara.android.munizapp.model.IssueList;
import com.obvara.android.munizapp.network.BaseApiClient;
import com.obvara.android.munizapp.util.AppUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class requests a list of issues, optionally filtered and limited to an area around given GPS coordinates.
 * 
 */
public class IssuesListRequest extends BaseApiClient {

    private static final String path = "issues";

    private IssuesListCallback callback;

    public IssuesListRequest(Context context) {
        super(context);
    }

    /**
     * Gson reads the body as an Issue array, which is copied into an ArrayList wrapped in an
     * IssueList. Malformed JSON is logged and gives null, which onResponse reports as a failure.
     */
    private BaseModel parseIssues(String json) {
        IssueList result = null;
        try {
            Gson gson = new Gson();
            Issue[] list = gson.fromJson(json, Issue[].class);
            result = new IssueList(new ArrayList<>(Arrays.asList(list)));
        } catch (JsonSyntaxException ex) {
            log.error("JsonSyntaxException", ex);
            result = null;
        }
        return result;
    }

    /**
     * Each value passes through Uri.encode, so a filter of "a b" is sent as a%20b. Empty values
     * are skipped, and every parameter after the first is preceded by &.
     */
    private void appendQueryParam(StringBuilder sb, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            if (!TextUtils.isEmpty(sb.toString())) {
                sb.append("&");
            }
            sb.append(name + "=" + Uri.encode(value));
        }
    }

    @Override
    protected void onSuccess(HttpResult response) {
        super.onSuccess(response);
        if (isSuccessful(response)) {
            String json = AppUtils.readStreamToString(response.getStream());
            log.debug("read response: " + json);

            BaseModel issueList = parseIssues(json);
            response.setData(issueList);

        } else if (response.getStream() != null) {
            AppUtils.closeQuietly(response.getStream());
        }
    }

    public void setCallback(IssuesListCallback callback) {
        this.callback = callback;
    }

    /**
     * Asks server for a list of issues in a specified radius around given location (GPS latitude,longitude). Every parameter
     * is optional; null values are not sent.
     */
    public void fetchIssues(IssuesListCallback callback, String filter, Double latitude, Double longitude, Double searchRadius,
            Integer offset, Integer count) {
        this.callback = callback;
        StringBuilder qp = new StringBuilder();
        if (!TextUtils.isEmpty(filter)) {
            appendQueryParam(qp, "filter", filter);
        }
        // The location is sent only as a pair; if either coordinate is null, neither one is added.
        if (latitude != null && longitude != null) {
            appendQueryParam(qp, "latitude", String.valueOf(latitude));
            appendQueryParam(qp, "longitude", String.valueOf(longitude));
        }
        if (searchRadius != null) {
            appendQueryParam(qp, "radius", String.valueOf(searchRadius));
        }
        if (offset != null) {
            appendQueryParam(qp, "offset", String.valueOf(offset));
        }
        // The count argument is sent under the name maxCount.
        if (count != null) {
            appendQueryParam(qp, "maxCount", String.valueOf(count));
        }
        String query = "";
        if (!TextUtils.isEmpty(qp.toString())) {
            query = "?" + qp.toString();
        }
        // For example, filter open, latitude 1.5, longitude 2.5 and count 10 give baseUrl +
        // issues?filter=open&latitude=1.5&longitude=2.5&maxCount=10. With every argument null, the
        // URL ends at issues.
        URI uri = URI.create(String.format("%s%s%s", baseUrl, path, query));
        HttpRequest request = new HttpRequest(uri, 1, 40000, 3000);
        executeAsync(request);
    }

    @Override
    protected void onResponse(HttpResult response) {
        // A non-null IssueList with no error is a success. Validation errors forward the server's
        // ApiResult, and anything else, including a parse failure, yields an ApiResult with result
        // 2.
        if (callback != null && response.getError() == null && response.getData() != null && response.getData() instanceof IssueList) {
            callback.onIssuesLoaded((IssueList) response.getData());
        } else if (callback != null && isValidationError(response)) {
            callback.onIssuesFailed((ApiResult) response.getData());
        } else if (callback != null) {
            ApiResult error = new ApiResult(null);
            error.setResult(2);
            callback.onIssuesFailed(error);
        }
    }
}
