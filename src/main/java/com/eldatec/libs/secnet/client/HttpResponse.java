package com.eldatec.libs.secnet.client;

import java.util.List;
import java.util.Map;

/**
 * A response, or the failure of a request that got no response: status -1 and the exception as
 * message, unless the client recovers the status and body.
 */
public class HttpResponse {

    int statusCode;
    String statusMessage;
    String body;
    Map<String, List<String>> headers;

    HttpResponse() {
    }

    /**
     * Only the status and message are set, so body and headers stay null. The message is the
     * exception's toString, e.g. "java.io.IOException: reset".
     */
    static HttpResponse forClientFailure(Exception e) {
        HttpResponse response = new HttpResponse();
        // No real HTTP status is -1, so callers can tell a failed request from a server reply.
        response.statusCode = -1;
        response.statusMessage = String.valueOf(e);
        return response;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getBody() {
        return body;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }
}
