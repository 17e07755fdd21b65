/*
 * Runs HttpRequest objects over HttpURLConnection, either on the calling thread or on a fixed pool
 * of worker threads. execute opens the connection (through TFGSecureUrlConnection when the request
 * asks for secure networking), then applies headers and timeouts and writes the body if there is
 * one. It then reads the status, message, body and headers into an HttpResponse. When opening the
 * connection, writing the body or reading the response throws, the result is a client-failure
 * response instead of an exception. executeAsync submits execute to the pool and hands the result
 * to an optional listener, on the worker thread or on the main looper.
 */
package com.eldatec.libs.secnet.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.eldatec.libs.core.Logger;
import com.eldatec.libs.secnet.TFGSecureUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Internal HTTP client
 */
public class HttpClient {

    /**
     * Shared client with four worker threads; HttpRequest uses it unless withHttpClient swaps it.
     */
    static final HttpClient instance = new HttpClient(4);

    @SuppressWarnings("FieldCanBeLocal")
    private ExecutorService executorService;
    private Handler mainThreadHandler;

    public HttpClient(int numThreads) {
        executorService = Executors.newFixedThreadPool(numThreads);
        // Bound to the main looper, so async results can reach the UI thread whichever thread
        // built the client.
        mainThreadHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Blocking: the whole round trip runs on the calling thread, so it must not run on the main
     * thread.
     */
    @WorkerThread
    HttpResponse execute(Context context, HttpRequest request) {
        // Build URL
        String url = request.buildUrl();

        Logger.log(this, "Invoking: " + url);

        // Open connection
        HttpURLConnection connection;
        try {
            // The secure path takes its connection from TFGSecureUrlConnection; the result is
            // cast, so it must be an HttpURLConnection.
            if (request.secureNetworkingEnabled) {
                connection = (HttpURLConnection) TFGSecureUrlConnection.getSecureURLConnection(context, url);
            } else {
                connection = (HttpURLConnection) new URL(url).openConnection();
            }

            // Inside the try because setRequestMethod throws for an unsupported method, which then
            // becomes a client failure.
            connection.setRequestMethod(request.method.toString());
        } catch (Exception e) {
            Logger.warn(this, "Unable to open connection", e);
            return HttpResponse.forClientFailure(e);
        }

        // Setup headers
        if (request.headers != null) {
            for(Map.Entry<String, String> header : request.headers.entrySet()) {
                // Values are used as stored; HttpRequest has already URL-encoded them when asked
                // to.
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }

        connection.setDoInput(true);
        connection.setConnectTimeout(request.connectTimeout);
        connection.setReadTimeout(request.readTimeout);

        // Write request body, if any
        if (request.body != null) {
            // Output is enabled only when a body exists, so requests without a body send none.
            connection.setDoOutput(true);
            Writer writer = null;
            try {
                // The body is written in the request's charset, which HttpRequest sets to UTF-8 by
                // default.
                writer = new OutputStreamWriter(connection.getOutputStream(), request.encoding);
                writer.write(request.body);
                writer.flush();
            }
            catch (Exception e) {
                //noinspection SpellCheckingInspection
                Logger.warn(this, "Unable to output data", e);
                try {
                    // Disconnecting after a failed write releases the connection before the
                    // failure response is returned.
                    connection.disconnect();
                } catch (Exception ignored) {
                    // Ignored
                }
                return HttpResponse.forClientFailure(e);
            } finally {
                try {
                    writer.close();
                } catch (Exception ignored) {
                    // Ignored
                }
            }
        }

        // Make call and read response
        HttpResponse response;
        try {
            response = new HttpResponse();
            // getResponseCode sends the request if it has not gone out yet; for status 400 and
            // above getInputStream throws, so control moves to the catch.
            response.statusCode = connection.getResponseCode();
            response.statusMessage = connection.getResponseMessage();
            response.body = readStream(connection.getInputStream());
            response.headers = connection.getHeaderFields();

            Logger.log(this, "Response: %d %s", response.getStatusCode(), response.getStatusMessage());
        }
        catch (Exception e) {
            // Builds a failure response, then recovers headers, status code and error body, each
            // step guarded so that one failure does not hide the others.
            response = HttpResponse.forClientFailure(e);
            response.headers = connection.getHeaderFields();

            try { response.statusCode = connection.getResponseCode(); } catch (Exception ignored) {}
            // getErrorStream returns null when the server sent no error body; the body then stays
            // null.
            try { response.body = connection.getErrorStream() == null ? null : readStream(connection.getErrorStream()); } catch (Exception ignored) {}

            //noinspection SpellCheckingInspection
            Logger.warn(this, "Response error: " + response.getStatusCode() + " " + response.getStatusMessage(), e);
        }

        return response;
    }

    void executeAsync(final Context context, final HttpRequest request) {
        executeAsync(context, request, null);
    }

    void executeAsync(final Context context, final HttpRequest request, @Nullable final ResponseListener listener) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread; with four threads, a fifth concurrent request waits in
                // the executor's queue.
                final HttpResponse response = execute(context, request);

                if (listener != null) {
                    // The listener runs on the worker thread when asked to; otherwise the response
                    // is posted to the main looper, so the listener may touch the UI.
                    if (request.handleResponseInBackground) {
                        // Handle in background
                        listener.onResult(response);
                    }
                    else {
                        // Handle in main thread
                        mainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResult(response);
                            }
                        });
                    }
                }
            }
        });
    }

    // Helper method to convert stream as string
    private String readStream(InputStream inputStream) throws IOException {
        StringBuilder sb = new StringBuilder();

        // Without a charset argument the reader uses the platform default, not the request's
        // encoding.
        Reader reader = new InputStreamReader(inputStream);
        char[] buff = new char[1024];
        int length;
        try {
            // read returns -1 at the end of the stream, which ends the loop.
            while ((length = reader.read(buff)) > 0) {
                sb.append(buff, 0, length);
            }
        } finally {
            // Ignore close error
            try {
                reader.close();
            } catch (IOException ignored) {
            }
        }

        return sb.toString();
    }
}
