package com.eldatec.libs.secnet.client;

/**
 * Receives the response of an asynchronous request.
 */
public interface ResponseListener {

    /**
     * This is the only callback, so failures also arrive here, as responses with status -1.
     */
    void onResult(HttpResponse response);
}
