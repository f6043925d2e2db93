/*
 * Uploads one file as an attachment to an existing issue by POSTing it to
 * issues/{id}/attach/image, then reports the outcome to an AttachmentCallback. uploadAttachment
 * stores the callback in a field and starts the async request. onSuccess turns a successful body
 * into an Issue and stores it on the HttpResult with setData. onResponse then reads that data back
 * to choose which callback method runs. There is only one callback field, so a second upload
 * replaces the callback of an earlier one that is still in flight.
 */
package com.obvara.android.munizapp.remote;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obvara.android.munizapp.model.ApiResult;
import com.obvara.android.munizapp.model.FileData;
import com.obvara.android.munizapp.model.HttpRequest;
import com.obvara.android.munizapp.model.HttpResult;
import com.obvara.android.munizapp.model.Issue;
import com.obvara.android.munizapp.network.BaseApiClient;
import com.obvara.android.munizapp.util.AppUtils;

import java.net.URI;

/**
 * This class performs POST on a given issue id with attachment and type of attachment.
 * 
 */
public class AttachmentRequest extends BaseApiClient {

    private static final String issuePath = "issues";

    private static final String attachmentPath = "attach/image";

    private AttachmentCallback callback;

    public AttachmentRequest(Context context) {
        super(context);
    }

    /**
     * Appends name=value, with a leading & when sb already holds a parameter. A null or empty
     * value adds nothing, and the value is appended exactly as given.
     */
    private void appendQueryParam(StringBuilder sb, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            if (!TextUtils.isEmpty(sb.toString())) {
                sb.append("&");
            }
            sb.append(name + "=" + value);
        }
    }

    @Override
    protected void onSuccess(HttpResult response) {
        super.onSuccess(response);
        if (isSuccessful(response)) {
            Issue report = null;
            String json = AppUtils.readStreamToString(response.getStream());
            // A body that Gson cannot read as an Issue is logged and leaves the data null, which
            // onResponse reports as a failure.
            try {
                Gson gson = new Gson();
                report = gson.fromJson(json, Issue.class);
            } catch (JsonSyntaxException ex) {
                log.error("JsonSyntaxException", ex);
                report = null;
            }
            response.setData(report);

        } else if (response.getStream() != null) {
            // The body of an unsuccessful result is never read, so its stream is closed here.
            AppUtils.closeQuietly(response.getStream());
        }
    }

    /**
     * Uploads a single image attachment to the report given the report id.
     */
    public void uploadAttachment(AttachmentCallback callback, String reportId, String attachmentType, FileData fileData) {
        this.callback = callback;
        StringBuilder qp = new StringBuilder();
        if (!TextUtils.isEmpty(attachmentType)) {
            appendQueryParam(qp, "attachmentType", attachmentType);
        }
        String query = "";
        if (!TextUtils.isEmpty(qp.toString())) {
            query = "?" + qp.toString();
        }
        // No separator is added between baseUrl and issues. For example, reportId 42 and
        // attachmentType photo give baseUrl + issues/42/attach/image?attachmentType=photo, and an
        // empty attachmentType drops the ? part.
        URI uri = URI.create(String.format("%s%s/%s/%s%s", baseUrl, issuePath, reportId, attachmentPath, query));
        // The file is passed as the last argument and there is no string body. This request passes
        // 120000 where the other requests here pass 40000.
        HttpRequest request = new HttpRequest(uri, 1, 120000,
                3000, "POST", null, null, fileData);
        executeAsync(request);
    }

    @Override
    protected void onResponse(HttpResult response) {
        // A non-null Issue with no error counts as uploaded. A validation error passes the
        // server's ApiResult through. Anything else, such as a parse failure, gets a new ApiResult
        // with result 2. With no callback set, nothing is reported.
        if (callback != null && response.getError() == null && response.getData() != null && response.getData() instanceof Issue) {
            callback.onAttachmentUploaded((Issue) response.getData());
        } else if (callback != null && isValidationError(response)) {
            callback.onAttachmentFailed((ApiResult) response.getData());
        } else if (callback != null) {
            ApiResult error = new ApiResult(null);
            error.setResult(2);
            callback.onAttachmentFailed(error);
        }
    }
}
