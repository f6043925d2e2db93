/*
 * Creates a new issue on the server. submitIssue copies its non-null arguments into an IssueDraft,
 * serialises the draft to JSON with Gson and POSTs it to issues. onSuccess parses the returned
 * body into an Issue and stores it with setData. onResponse reads that data to call onSubmitted or
 * onSubmitFailed on the callback that submitIssue saved. clearCallback only stops the outcome from
 * being reported; it does not cancel the request.
 */
package com.obvara.android.munizapp.remote;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obvara.android.munizapp.model.ApiResult;
import com.obvara.android.munizapp.model.GeoLocation;
import com.obvara.android.munizapp.model.HttpRequest;
import com.obvara.android.munizapp.model.HttpResult;
import com.obvara.android.munizapp.model.Issue;
import com.obvara.android.munizapp.model.IssueDraft;
import com.obvara.android.munizapp.network.BaseApiClient;
import com.obvara.android.munizapp.util.AppUtils;

import java.net.URI;

/**
 * This class performs a POST with an IssueDraft data.
 * 
 */
public class NewIssueRequest extends BaseApiClient {

    private static final String path = "issues";

    private NewIssueCallback callback;

    public NewIssueRequest(Context context) {
        super(context);
    }

    @Override
    protected void onSuccess(HttpResult response) {
        super.onSuccess(response);
        if (isSuccessful(response)) {
            Issue issue = null;
            String reportString = AppUtils.readStreamToString(response.getStream());
            // A body that Gson cannot read as an Issue is logged and leaves the data null, so
            // onResponse reports a failure.
            try {
                Gson gson = new Gson();
                issue = gson.fromJson(reportString, Issue.class);
            } catch (JsonSyntaxException ex) {
                log.error("JsonSyntaxException", ex);
                issue = null;
            }

            response.setData(issue);

        } else if (response.getStream() != null) {
            // On an unsuccessful result, the body text is logged before the stream is closed.
            log.info("Response wasn't parcable: " + AppUtils.readStreamToString(response.getStream()));
            AppUtils.closeQuietly(response.getStream());
        }
    }

    /**
     * Submits a new Issue to the server. Null values are not set on the submitted draft.
     */
    public void submitIssue(NewIssueCallback callback, String caption, String description, String address, String email, String name,
                            Integer typeId, Integer subTypeId, Integer subCategoryId, Integer categoryId, Double latitude, Double longitude, Integer numberOfAttachments) {
        this.callback = callback;
        URI uri = URI.create(String.format("%s%s", baseUrl, path));

        // Each setter runs only for a non-null argument, so a field whose argument is null keeps
        // whatever the new IssueDraft holds.
        IssueDraft issue = new IssueDraft();
        if (caption != null) {
            issue.setCaption(caption);
        }
        if (description != null) {
            issue.setDescription(description);
        }
        if (address != null) {
            issue.setAddress(address);
        }
        if (email != null) {
            issue.setEmail(email);
        }
        if (name != null) {
            issue.setName(name);
        }
        if (typeId != null) {
            issue.setTypeId(typeId);
        }
        if (subTypeId != null) {
            issue.setSubTypeId(subTypeId);
        }
        if (categoryId != null) {
            issue.setCategoryId(categoryId);
        }
        if (subCategoryId != null) {
            issue.setSubCategoryId(subCategoryId);
        }
        if (numberOfAttachments != null) {
            issue.setNumberOfAttachments(numberOfAttachments);
        }
        // A location is attached only when both coordinates are given; a single coordinate is
        // dropped.
        if (latitude != null && longitude != null) {
            GeoLocation geoLocation = new GeoLocation(latitude, longitude);
            issue.setLocation(geoLocation);
        }

        Gson gson = new Gson();
        // The draft is sent as a JSON string body with no file, unlike the attachment upload.
        HttpRequest request = new HttpRequest(uri, 1, 40000, 3000, "POST", null, gson.toJson(issue), null);
        executeAsync(request);
    }

    /**
     * Sets callback to null.
     */
    public void clearCallback() {
        // With the field null, onResponse reports nothing for a response that arrives later.
        this.callback = null;
    }

    @Override
    protected void onResponse(HttpResult response) {
        // A non-null Issue with no error counts as submitted. A validation error forwards the
        // server's ApiResult, and anything else gets an ApiResult with result 2.
        if (callback != null && response.getError() == null && response.getData() != null && response.getData() instanceof Issue) {
            callback.onSubmitted((Issue) response.getData());
        } else if (callback != null && isValidationError(response)) {
            callback.onSubmitFailed((ApiResult) response.getData());
        } else if (callback != null) {
            ApiResult error = new ApiResult(null);
            error.setResult(2);
            callback.onSubmitFailed(error);
        }
    }
}
