/*
 * Builds up the URL, method, headers, query parameters, body, timeouts and flags for one HTTP
 * call, then hands itself to an HttpClient. The constructor sets the defaults (GET, 30 second
 * timeouts, secure networking on, main-thread callbacks, UTF-8), so only settings that differ need
 * a call. Each verb method sets the method and either runs the call blocking through execute or
 * queues it through executeAsync. The client reads buildUrl and the fields at execution time, so
 * every setting must be made before the verb call. Header values (unless told otherwise) and query
 * values are URL-encoded when they are stored.
 */
package com.eldatec.libs.secnet.client;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Internal HTTP request builder
 */
public class HttpRequest {

    /**
     * Charset for URL-encoding header and query values, and the default body encoding.
     */
    private static final String CHARSET = "UTF-8";

    String url;
    HttpMethod method;
    /**
     * Created on the first header; while it is null no custom headers are sent.
     */
    Map<String, String> headers;
    Map<String, String> queryParams;
    String body;
    int connectTimeout;
    int readTimeout;
    String encoding;
    boolean secureNetworkingEnabled;
    boolean handleResponseInBackground;
    Context context;

    private HttpClient httpClient;

    HttpRequest(Context context) {
        // Defaults to the shared four-thread client; withHttpClient can replace it.
        this.httpClient = HttpClient.instance;
        // Keeps the application context rather than the caller's, so a request held by the worker
        // pool does not keep an Activity alive.
        this.context = context.getApplicationContext();

        withMethod(HttpMethod.GET);
        // Timeouts are in milliseconds, as HttpURLConnection expects.
        withConnectTimeout(30000);  // 30 seconds
        withReadTimeout(30000);     // 30 seconds
        withSecureNetworking(true);
        withHandleResponseInBackground(false);
        withEncoding(CHARSET);
    }

    HttpRequest withMethod(HttpMethod method) {
        this.method = method;
        return this;
    }

    public HttpRequest withContentType(String contentType) {
        // Not URL-encoded, because encoding would turn the slash in 'application/json' into %2F.
        return withHeader("Content-Type", contentType, false);
    }

    public HttpRequest withUrl(String url) {
        this.url = url;
        return this;
    }

    @SuppressWarnings("UnusedReturnValue")
    public HttpRequest withHeader(String key, Object value) {
        // Encodes by default, so a value 'a b' is stored as 'a+b'.
        return withHeader(key, value, true);
    }

    public HttpRequest withHeader(String key, Object value, boolean encode) {
        if (headers == null) {
            headers = new HashMap<>();
        }

        try {
            // String.valueOf turns null into the text 'null' instead of failing, and numbers into
            // their decimal text.
            String valueStr = String.valueOf(value);
            if (encode) valueStr = URLEncoder.encode(valueStr, CHARSET);
            // A repeated key replaces the earlier value, so only the last value per name is sent.
            headers.put(key, valueStr);
        } catch (UnsupportedEncodingException e) {
            // Wraps the checked encoding exception as an unchecked one so the builder chain needs
            // no try block.
            throw new IllegalArgumentException("Invalid header: " + key + "=" + value, e);
        }

        return this;
    }

    public HttpRequest withHeaders(Map<String, Object> headers, boolean encode) {
        for(Map.Entry<String, Object> entry : headers.entrySet()) {
            withHeader(entry.getKey(), entry.getValue(), encode);
        }
        return this;
    }

    /**
     * Goes through the encoding form of withHeader, so every value is URL-encoded.
     */
    public HttpRequest withHeaders(Map<String, Object> headers) {
        for(Map.Entry<String, Object> entry : headers.entrySet()) {
            withHeader(entry.getKey(), entry.getValue());
        }
        return this;
    }

    public HttpRequest withBasicAuth(String username, String password) {
        String auth = username.concat(":").concat(password);
        // NO_WRAP keeps the Base64 text on one line; user 'a' and password 'b' give 'Basic YTpi'.
        // It is stored unencoded because URL-encoding would alter Base64 '+', '/' and '='.
        String base64EncodedCredentials = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
        withHeader("Authorization", "Basic ".concat(base64EncodedCredentials), false);
        return this;
    }

    public HttpRequest withQueryParam(String key, Object value) {
        if (queryParams == null) {
            queryParams = new HashMap<>();
        }

        try {
            String valueStr = String.valueOf(value);
            // Only the value is encoded; the key goes into the URL exactly as given.
            queryParams.put(key, URLEncoder.encode(valueStr, CHARSET));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("Invalid query param: " + key + "=" + value, e);
        }

        return this;
    }

    public HttpRequest withBody(String body) {
        this.body = body;
        return this;
    }

    /**
     * Uses JSONObject.toString for the text and sets no Content-Type, so withContentType is still
     * needed.
     */
    public HttpRequest withBody(JSONObject body) {
        return withBody(body.toString());
    }

    public HttpRequest withConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public HttpRequest withReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public HttpRequest withEncoding(String encoding) {
        this.encoding = encoding;
        return this;
    }

    public HttpRequest withSecureNetworking(boolean secureNetworking) {
        this.secureNetworkingEnabled = secureNetworking;
        return this;
    }

    public HttpRequest withHandleResponseInBackground(boolean handleResponseInBackground) {
        this.handleResponseInBackground = handleResponseInBackground;
        return this;
    }

    public HttpRequest withHttpClient(HttpClient client) {
        this.httpClient = client;
        return this;
    }

    public String buildUrl() {
        // Set query params
        String requestUrl;

        if (queryParams != null && !queryParams.isEmpty()) {
            StringBuilder urlBuilder = new StringBuilder();
            boolean first = true;
            for(Map.Entry<String, String> entry : queryParams.entrySet()) {
                // '?' goes before the first pair and '&' before each later one; values were
                // encoded when stored.
                urlBuilder.append(first ? '?' : '&')
                          .append(entry.getKey())
                          .append('=')
                          .append(entry.getValue());

                first = false;
            }

            requestUrl = this.url + urlBuilder.toString();
        } else {
            // With no params the url comes back unchanged, or null if withUrl was never called.
            requestUrl = this.url;
        }

        return requestUrl;
    }

    @WorkerThread
    HttpResponse execute() {
        return httpClient.execute(context, this);
    }

    void executeAsync(@Nullable ResponseListener listener) {
        httpClient.executeAsync(context, this, listener);
    }

    /**
     * Each verb method overwrites any earlier method, so on a reused request the last verb called
     * wins.
     */
    @WorkerThread
    public HttpResponse get() {
        return withMethod(HttpMethod.GET).execute();
    }

    public void getAsync(@Nullable ResponseListener listener) {
        withMethod(HttpMethod.GET).executeAsync(listener);
    }

    @WorkerThread
    public HttpResponse post() {
        return withMethod(HttpMethod.POST).execute();
    }

    public void postAsync(@Nullable ResponseListener listener) {
        withMethod(HttpMethod.POST).executeAsync(listener);
    }

    @WorkerThread
    public HttpResponse head() {
        return withMethod(HttpMethod.HEAD).execute();
    }

    public void headAsync(@Nullable ResponseListener listener) {
        withMethod(HttpMethod.HEAD).executeAsync(listener);
    }

    @WorkerThread
    public HttpResponse options() {
        return withMethod(HttpMethod.OPTIONS).execute();
    }

    public void optionsAsync(@Nullable ResponseListener listener) {
        withMethod(HttpMethod.OPTIONS).executeAsync(listener);
    }

    @WorkerThread
    public HttpResponse put() {
        return withMethod(HttpMethod.PUT).execute();
    }

    public void putAsync(@Nullable ResponseListener listener) {
        withMethod(HttpMethod.PUT).executeAsync(listener);
    }

    @WorkerThread
    public HttpResponse delete() {
        return withMethod(HttpMethod.DELETE).execute();
    }

    public void deleteAsync(@Nullable ResponseListener listener) {
        withMethod(HttpMethod.DELETE).executeAsync(listener);
    }

    @WorkerThread
    public HttpResponse trace() {
        return withMethod(HttpMethod.TRACE).execute();
    }

    public void traceAsync(@Nullable ResponseListener listener) {
        withMethod(HttpMethod.TRACE).executeAsync(listener);
    }

    /**
     * The only public way to build a request, since the constructor is package-private.
     */
    public static HttpRequest create(Context context) {
        return new HttpRequest(context);
    }
}
