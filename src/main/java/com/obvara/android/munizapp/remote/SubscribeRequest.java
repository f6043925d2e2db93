/*
 * Registers a push notification token and language with the server by POSTing a DeviceRegistration
 * as JSON to issues/subscribe. subscribe stores the callback and starts the async request. Unlike
 * the other requests here, the outcome is delivered from onSuccess itself, based on the success
 * flag in the server's reply.
 */
package com.obvara.android.munizapp.remote;

import android.content.Context;

import com.google.gson.Gson;
import com.obvara.android.munizapp.model.DeviceRegistration;
import com.obvara.android.munizapp.model.HttpRequest;
import com.obvara.android.munizapp.model.HttpResult;
import com.obvara.android.munizapp.network.BaseApiClient;
import com.obvara.android.munizapp.util.AppUtils;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeRequest extends BaseApiClient {

    private SubscribeCallback callback;

    public SubscribeRequest(Context context) {
        super(context);
    }

    @Override
    protected void onSuccess(HttpResult response) {
        super.onSuccess(response);
        if (isSuccessful(response)) {
            // The whole body is read as text so that it can be logged and then parsed with
            // org.json.
            String res = AppUtils.readStreamToString(response.getStream());

            log.debug("PushNotification Subscription response: " + res);

            try {
                // A true "success" leads to onSubscribed, false to onUnsubscribed. A missing
                // key or bad JSON is only logged, and no callback runs.
                JSONObject object = new JSONObject(res);
                boolean status = object.getBoolean("success");
                if (status) {
                    callback.onSubscribed();
                } else {
                    callback.onUnsubscribed();
                }
            } catch (JSONException e) {
                log.warn("Unable to parse Server response");
            }

        } else if (response.getStream() != null) {
            // An unsuccessful result calls neither callback method; the stream is only closed.
            AppUtils.closeQuietly(response.getStream());
        }
    }

    /**
     * Sends a push notification subscribe request to the server.
     */
    public void subscribe(SubscribeCallback callback, String token, String language) {
        this.callback = callback;
        // No separator is added after baseUrl, so the URL is baseUrl + issues/subscribe.
        URI uri = URI.create(String.format("%s%s", baseUrl, "issues/subscribe"));
        DeviceRegistration data = new DeviceRegistration(token, language);
        Gson gson = new Gson();
        // The token and language travel as the Gson-serialised DeviceRegistration body, and no
        // file is attached.
        HttpRequest request = new HttpRequest(uri, 1, 40000, 3000, "POST", null, gson.toJson(data), null);
        executeAsync(request);

    }

}
