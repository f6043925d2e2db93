/*
 * Retrieves the message thread for an issue from issues/{id}/messages and reports it to a
 * MessagesCallback. fetchMessages keeps the callback and starts the async request. onSuccess reads
 * and logs the body, parses it with parseMessages and stores the MessageThread on the HttpResult.
 * onResponse reads that stored data to pick which callback method to call.
 */
package com.obvara.android.munizapp.remote;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obvara.android.munizapp.model.ApiResult;
import com.obvara.android.munizapp.model.BaseModel;
import com.obvara.android.munizapp.model.HttpRequest;
import com.obvara.android.munizapp.model.HttpResult;
import com.obvara.android.munizapp.model.MessageThread;
import com.obvara.android.munizapp.model.ReportMessage;
import com.obvara.android.munizapp.network.BaseApiClient;
import com.obvara.android.munizapp.util.AppUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class issues a request to retrieve all messages for an issue.
 * 
 */
public class MessagesRequest extends BaseApiClient {

    private static final String path = "issues/";

    private MessagesCallback callback;

    public MessagesRequest(Context context) {
        super(context);
    }

    /**
     * Gson reads a JSON array of ReportMessage into a MessageThread backed by a new ArrayList.
     * Malformed JSON is logged and null is returned, which onResponse treats as a failure.
     */
    public BaseModel parseMessages(String json) {
        MessageThread result = null;
        try {
            Gson gson = new Gson();
            ReportMessage[] list = gson.fromJson(json, ReportMessage[].class);
            result = new MessageThread(new ArrayList<>(Arrays.asList(list)));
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

            BaseModel res = parseMessages(json);
            response.setData(res);

        } else if (response.getStream() != null) {
            // The body of an unsuccessful result is never read, so its stream is closed here.
            AppUtils.closeQuietly(response.getStream());
        }
    }

    /**
     * Asks server for a list of all messages for an issue.
     */
    public void fetchMessages(MessagesCallback callback, String issueId) {
        this.callback = callback;
        // The id goes between the two fixed parts, so an issueId of 7 gives baseUrl +
        // issues/7/messages.
        URI uri = URI.create(String.format("%s%s%s%s", baseUrl, path, issueId, "/messages"));
        HttpRequest request = new HttpRequest(uri, 1, 40000, 3000);
        executeAsync(request);
    }

    @Override
    protected void onResponse(HttpResult response) {
        // Only a non-null MessageThread with no error reaches onMessagesLoaded. Validation errors
        // pass the server's ApiResult through, and other failures get an ApiResult with result 2.
        if (callback != null && response.getError() == null && response.getData() != null && response.getData() instanceof MessageThread) {
            callback.onMessagesLoaded((MessageThread) response.getData());
        } else if (callback != null && isValidationError(response)) {
            callback.onMessagesFailed((ApiResult) response.getData());
        } else if (callback != null) {
            ApiResult error = new ApiResult(null);
            error.setResult(2);
            callback.onMessagesFailed(error);
        }
    }
}
