/*
 * Stand-in for NoHttp's OnResponseListener (com.drateno.nohttp.rest): told on the main thread how a
 * queued request ended.
 */
package com.drateno.nohttp.rest;

/**
 * There is no onStart or onFinish, unlike NoHttp.
 */
public interface OnResponseListener<T> {
	void onSucceed(int what, Response<T> response);

	/** No reply or an HTTP error status; the response holds the error body, if any. */
	void onFailed(int what, Response<T> response);
}
