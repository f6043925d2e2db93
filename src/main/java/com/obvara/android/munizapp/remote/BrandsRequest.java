package com.obvara.android.munizapp.remote;

import android.content.Context;
import android.text.TextUtils;

import com.obvara.android.munizapp.model.ApiResult;
import com.obvara.android.munizapp.model.BaseModel;
import com.obvara.android.munizapp.model.BrandList;
import com.obvara.android.munizapp.model.HttpRequest;
import com.obvara.android.munizapp.model.HttpResult;
import com.obvara.android.munizapp.network.BaseApiClient;
import com.obvara.android.munizapp.parser.BrandParser;
import com.obvara.android.munizapp.util.AppUtils;

import java.net.URI;

/**
 * This class requests the list of brands, optionally near given GPS coordinates.
 */
public class BrandsRequest extends BaseApiClient {

    /**
     * Used as a %s argument, so "brands" is appended directly after baseUrl with no separator
     * added here.
     */
    private static final String path = "brands";

    private BrandsCallback callback;

    public BrandsRequest(Context context) {
        super(context);
    }

    /**
     * Skips empty values and puts "&" before every pair except the first, e.g. latitude then
     * longitude gives "latitude=1.5&longitude=2.5". Names and values are appended without URL
     * encoding.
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
        // Only a successful response is parsed; otherwise the stream is closed here so it is not
        // left open.
        if (isSuccessful(response)) {
            final BaseModel brandList = BrandParser.parse(response.getStream());
            response.setData(brandList);

        } else if (response.getStream() != null) {
            AppUtils.closeQuietly(response.getStream());
        }
    }

    /**
     * Asks server for a list of brands. The GPS coordinates are sent only when both of them are non-zero.
     */
    public void fetchNearby(BrandsCallback callback, final double latitude, final double longitude) {
        // The callback is held per instance, so a second call on the same object replaces the
        // first caller's callback.
        this.callback = callback;
        StringBuilder qp = new StringBuilder();
        // A coordinate of exactly 0 on either axis drops both, so a point on the equator or the
        // prime meridian is sent as no location.
        if (latitude != 0 && longitude != 0) {
            appendQueryParam(qp, "latitude", String.valueOf(latitude));
            appendQueryParam(qp, "longitude", String.valueOf(longitude));
        }
        String query = "";
        // The "?" is added only when at least one parameter was appended, so no coordinates gives
        // a bare ".../brands".
        if (!TextUtils.isEmpty(qp.toString())) {
            query = "?" + qp.toString();
        }
        URI uri = URI.create(String.format("%s%s%s", baseUrl, path, query));
        HttpRequest request = new HttpRequest(uri, 1, 40000, 3000);
        executeAsync(request);
    }

    /**
     * Sets callback to null
     */
    public void clearCallback() {
        this.callback = null;
    }

    /**
     * Routes the parsed object to the right callback method.
     */
    @Override
    protected void onResponse(HttpResult response) {
        // Any response without a BrandList, that is not a validation error, is reported as a
        // generic failure with result 2.
        if (callback != null && response.getError() == null && response.getData() != null && response.getData() instanceof BrandList) {
            callback.onBrandsLoaded((BrandList) response.getData());
        } else if (callback != null && isValidationError(response)) {
            callback.onBrandsFailed((ApiResult) response.getData());
        } else if (callback != null) {
            ApiResult error = new ApiResult(null);
            // Result 2 marks a failure built on the client side rather than one taken from the
            // server.
            error.setResult(2);
            callback.onBrandsFailed(error);
        }
    }
}
