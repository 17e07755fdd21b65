/*
 * Adapts the queue's OnResponseListener to an HttpListener by passing each success and failure on,
 * with its what number and response unchanged.
 */
package com.drateno.android.ops.net;

import android.content.Context;

import com.drateno.nohttp.rest.OnResponseListener;
import com.drateno.nohttp.rest.Request;
import com.drateno.nohttp.rest.Response;

/**
 * Hands a queued request's end on to its {@link HttpListener}.
 */
public class HttpResponseListener<T> implements OnResponseListener<T> {
	private final HttpListener<T> callback;

	public HttpResponseListener(Context context, Request<T> request, HttpListener<T> callback) {
		this.callback = callback;
	}

	@Override
	public void onSucceed(int what, Response<T> response) {
		// The callback must not be null, since every result goes straight to it.
		callback.onSucceed(what, response);
	}

	@Override
	public void onFailed(int what, Response<T> response) {
		callback.onFailed(what, response);
	}
}
