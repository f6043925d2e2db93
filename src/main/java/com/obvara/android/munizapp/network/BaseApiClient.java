/*
 * Sends HTTP requests to a remote API, either on the caller's thread through executeRequest or on
 * a new background thread through executeAsync. The constructor picks the base URL and builds one
 * Apache HttpClient for the instance. executeRequest turns a single HttpRequest into a GET, POST
 * or DELETE, adds stored municipality, user and language headers, and retries failed attempts up
 * to the request's limit. Subclasses hook in through onSuccess, called on the requesting thread
 * after a 2xx reply, and through onResponse, which the async path posts to the main looper for
 * each result.
 */
package com.obvara.android.munizapp.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obvara.android.munizapp.model.ApiResult;
import com.obvara.android.munizapp.model.HttpRequest;
import com.obvara.android.munizapp.model.HttpResult;
import com.obvara.android.munizapp.model.NameValuePair;
import com.obvara.android.munizapp.remote.BrandsRequest;
import com.obvara.android.munizapp.util.PreferencesHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Generic API client for sending and receiving information from a remote API. It contains functionality to help
 * connecting and timeout management.
 */
public abstract class BaseApiClient {
    /**
     * Field initializers run before the constructor body, so this value is already set when the
     * constructor chooses a base URL. It comes from the "munizapp.baseUrl" system property, or the
     * literal fallback.
     */
    protected String defaultBaseUrl = System.getProperty("munizapp.baseUrl", "http://service.example/mobile/app/");
    /**
     * Log class
     */
    protected final app.logging.core.Log log;

    protected final Context context;

    protected String baseUrl;

    public BaseApiClient(Context context) {
        // Brand requests always go to the default URL. Every other subclass prefers the
        // municipality URL saved in preferences and falls back to the default only when that is
        // empty.
        if (this instanceof BrandsRequest) {
            this.baseUrl = this.defaultBaseUrl;
        } else {
            String baseUrl = PreferencesHelper.getLatestMunicipalityUrl(context);
            if (!TextUtils.isEmpty(baseUrl)) {
                this.baseUrl = baseUrl;
                //add slash to base url
                if (!this.baseUrl.endsWith("/")) {
                    this.baseUrl = this.baseUrl + "/";
                }
            } else {
                this.baseUrl = this.defaultBaseUrl;
            }
        }
        // The logger is named after the runtime subclass, so each concrete client logs under its
        // own simple name.
        log = app.logging.core.Log.getLog(this.getClass().getSimpleName());

        // Http parameters
        BasicHttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpConnectionParams.setConnectionTimeout(params, 40000);
        HttpConnectionParams.setSoTimeout(params, 40000);
        HttpClientParams.setRedirecting(params, true);

        // Create client
        httpClient = createHttpClient();
        // context is assigned only after createHttpClient has run, so an override of that method
        // sees it as null.
        this.context = context;
    }

    /**
     * One client per instance, shared by every request this object sends, including those run on
     * threads started by executeAsync.
     */
    private HttpClient httpClient;

    /**
     * Creates an HTTP client whose https scheme checks certificates against the platform's trusted ones, and host
     * names. If that fails, a default client is returned.
     *
     * @return the HTTP client.
     */
    public HttpClient createHttpClient() {
        HttpClient client;
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            BasicHttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            // Only the http and https schemes are registered, with 80 and 443 as their default
            // ports.
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            // The thread-safe connection manager lets the same client serve requests from several
            // threads at once.
            ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);

            client = new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            // Something went wrong here, so return a default client
            client = new DefaultHttpClient();
        }
        return client;
    }

    /**
     * Primary request execution method, performs a blocking HTTP request and returns the response.
     * Only a single request is executed; for any other count null is returned.
     *
     * @param requests the request to be sent to remote service.
     * @return the response
     */
    protected HttpResult executeRequest(HttpRequest... requests) {
        // Stays null when requests holds zero or several entries, so callers must handle a null
        // result. RequestWorker always passes one request at a time.
        HttpResult returnResponse = null;
        if (requests.length == 1) {
            HttpRequest request = requests[0];
            // Both the connect and the read timeout take the request's read timeout. They are
            // written into the shared client's parameters, so they stay in force for later
            // requests on this client until overwritten.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), request.getReadTimeout());
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), request.getReadTimeout());
            // Counts the retries already used, so the loop makes at most getMaxRetries() + 1
            // attempts; for example, a limit of 1 allows two attempts.
            int currentRetry = 0;

            while (true) {
                HttpUriRequest httpRequest;
                // The method string is compared exactly: "POST" and "DELETE" select those methods,
                // and anything else, including null or "post", falls back to GET.
                if (TextUtils.equals(request.getMethod(), "POST")) {
                    log.debug("Firing a POST request to " + requests[0].getUri().toString());
                    HttpPost httpPost = new HttpPost(request.getUri());

                    // Raw JSON body, if any
                    if (request.getRawJSONPostBody() != null) {
                        log.debug("Sending json: " + request.getRawJSONPostBody());
                        StringEntity input = null;
                        try {
                            input = new StringEntity(request.getRawJSONPostBody(), "UTF-8");
                        } catch (java.nio.charset.UnsupportedCharsetException e) {
                            log.error("blockingRequest", e);
                        }
                        input.setContentType(new BasicHeader("Content-Type", "application/json"));
                        httpPost.setEntity(input);
                    }

                    // If a request has both a JSON body and file data, this multipart entity
                    // replaces the JSON one, because setEntity is called last.
                    if (request.getFileData() != null) {
                        // The entity reports written bytes through ClientProgressAdapter, which
                        // forwards them to whatever listener is set at write time.
                        ProgressRequestEntity entity = new ProgressRequestEntity(new ClientProgressAdapter(this));

                        log.debug("Sending " + request.getFileData().getData().length + " bytes to server");
                        org.apache.http.entity.mime.content.ByteArrayBody byteArrayBody = new org.apache.http.entity.mime.content.ByteArrayBody(
                                request.getFileData().getData(),
                                "application/octet-stream",
                                request.getFileData().getName());

                        // The part is named by the file's type in upper case and carries the bytes
                        // as application/octet-stream under the file's name.
                        entity.addPart(request.getFileData().getType().toUpperCase(),
                                byteArrayBody);
                        httpPost.setEntity(entity);
                    }

                    httpRequest = httpPost;
                } else if (TextUtils.equals(request.getMethod(), "DELETE")) {
                    log.debug("Firing a DELETE request to " + requests[0].getUri().toString());
                    httpRequest = new HttpDelete(request.getUri());
                } else {
                    log.debug("Firing a GET request to " + requests[0].getUri().toString());
                    httpRequest = new HttpGet(request.getUri());
                }

                // Each stored value is added to the request's own header list only when that list
                // exists and the value is not empty.
                if (request.getHeaders() != null && !TextUtils.isEmpty(PreferencesHelper.getMunicipalityId(context))) {
                    request.getHeaders().addHeader(new NameValuePair("municipalityId", PreferencesHelper.getMunicipalityId(context)));
                    log.debug("Municipality ID: " + PreferencesHelper.getMunicipalityId(context) + " is added to Header");
                }

                if (request.getHeaders() != null && !TextUtils.isEmpty(PreferencesHelper.getUserId(context))) {
                    request.getHeaders().addHeader(new NameValuePair("userId", PreferencesHelper.getUserId(context)));
                    log.debug("User ID: " + PreferencesHelper.getUserId(context) + " is added to Header");
                }

                if (request.getHeaders() != null && !TextUtils.isEmpty(PreferencesHelper.getPreferredLanguage(context))) {
                    request.getHeaders().addHeader(new NameValuePair("Accept-Language", PreferencesHelper.getPreferredLanguage(context)));
                    log.debug("Accept-Language: " + PreferencesHelper.getPreferredLanguage(context) + " is added to Header");
                }

                // setHeader replaces any earlier header of the same name, so when a name appears
                // more than once in the list, the last entry wins.
                if (request.getHeaders() != null && request.getHeaders().getHeaders() != null && request.getHeaders().getHeaders().size() > 0) {
                    for (NameValuePair header : request.getHeaders().getHeaders()) {
                        httpRequest.setHeader(header.getName(), header.getValue());
                    }
                }

                // Without a preferred language, the device's is sent.
                if (TextUtils.isEmpty(PreferencesHelper.getPreferredLanguage(context))) {
                    log.debug("Accepting language: " + Locale.getDefault().getLanguage());
                    // This runs after the list is copied, so the device's language code, such as
                    // "en", also overrides any Accept-Language entry already in the request's
                    // list.
                    httpRequest.setHeader("Accept-Language", Locale.getDefault().getLanguage());
                }
                // Declared outside the try so the retry path can drain the previous response. When
                // execute itself threw, response is still null, and the broad catch below absorbs
                // the resulting exception.
                HttpResponse response = null;
                try {
                    response = httpClient.execute(httpRequest);

                    int resCode = response.getStatusLine().getStatusCode();

                    // Any non-2xx status, such as 404 or 500, becomes an IOException, so it goes
                    // through the same retry path as network failures.
                    if (resCode < 200 || resCode >= 300) {
                        throw new IOException("Request attempt failed, server returned status code: " + resCode);
                    }

                    // The result holds the entity's content stream, which is left open for the
                    // caller to read.
                    returnResponse = new HttpResult(response.getEntity().getContent(), resCode);
                    returnResponse.setData(request.getDataObject());

                    request.closeStreams();
                    // onSuccess runs on the thread that called executeRequest. On the async path,
                    // this happens before onResponse is posted to the main thread.
                    onSuccess(returnResponse);
                    break;
                } catch (IOException e) {
                    log.warn("blockingRequest - Got an IOException", e);
                    // The requests allow one retry, after a pause of 3 s.
                    if (currentRetry < request.getMaxRetries()) {
                        try {
                            // Draining and closing the failed response's entity and the request's
                            // streams frees them before the next attempt.
                            response.getEntity().consumeContent();
                            response.getEntity().getContent().close();
                            request.closeStreams();
                        } catch (Exception ignored) {
                        }
                        httpRequest.abort();
                        try {
                            // The pause between attempts comes from the request. An interrupt cuts
                            // the pause short but does not stop the retries.
                            Thread.sleep(request.getRetryDelay());
                        } catch (InterruptedException ignored) {
                        }
                        currentRetry++;
                    } else {
                        httpRequest.abort();
                        // Once the retries are used up, the last exception is returned inside the
                        // result rather than thrown.
                        returnResponse = new HttpResult(e);
                        returnResponse.setData(request.getDataObject());
                        break;
                    }
                } catch (IllegalStateException e) {
                    // These two failures are not retried: the first attempt that hits one ends the
                    // loop with the exception in the result.
                    log.error("blockingRequest", e);
                    returnResponse = new HttpResult(e);
                    returnResponse.setData(request.getDataObject());
                    break;
                } catch (NullPointerException e) {
                    log.error("blockingRequest", e);
                    returnResponse = new HttpResult(e);
                    returnResponse.setData(request.getDataObject());
                    break;
                }
            }
        }
        return returnResponse;
    }

    protected void onSuccess(HttpResult response) {
    }

    /**
     * Package-private so ClientProgressAdapter can read it at the moment bytes are written. While
     * it is null, progress is dropped.
     */
    ProgressListener progressListener;

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * executeAsync delivers each result here on the main thread, including null and error results.
     */
    protected void onResponse(final HttpResult response) {
    }

    protected void executeAsync(final HttpRequest... requests) {
        // The handler is bound to the main looper, so onResponse runs on the UI thread whatever
        // thread called this method.
        final Handler responseHandler = new Handler(Looper.getMainLooper());
        // Each call starts a new thread that sends the requests one by one, pausing 100 ms between
        // them when there are several.
        new Thread(new RequestWorker(this, requests, responseHandler)).start();
    }

    /**
     * Simple validation for an http server response
     *
     * @return true when this response has no error, a stream, and a 2xx status code.
     */
    public boolean isSuccessful(HttpResult response) {
        // Returns false for null and for any result holding an error, even when its status is 2xx.
        return response != null && response.getError() == null &&
                response.getStatusCode() >= 200 &&
                response.getStatusCode() < 300 &&
                response.getStream() != null;
    }

    /**
     * True only for an error-free result whose data, copied from the request's getDataObject, is
     * an ApiResult. The status code is not checked.
     */
    protected boolean isValidationError(HttpResult response) {
        return response != null && response.getError() == null && response.getData() != null &&
                response.getData() instanceof ApiResult;
    }
}
