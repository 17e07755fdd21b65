/*
 * Stand-in for NoHttp's RequestQueue (com.drateno.nohttp.rest): a Volley queue without cache, whose
 * results reach the listener on the main thread.
 */
package com.drateno.nohttp.rest;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NoCache;
import com.drateno.nohttp.InitializationConfig;
import com.drateno.nohttp.RequestMethod;

import java.nio.charset.StandardCharsets;

public class RequestQueue {
	private final com.android.volley.RequestQueue queue;

	public RequestQueue(InitializationConfig config, int threadPoolSize) {
		// Nothing is cached: the queue uses NoCache and each call turns caching off, whereas
		// NoHttp can answer from its cache.
		queue = new com.android.volley.RequestQueue(new NoCache(), config.getNetworkExecutor(), threadPoolSize);
		queue.start();
	}

	/**
	 * The listener hears only success or failure; NoHttp's listener is also told onStart and
	 * onFinish around each request.
	 */
	public <T> void add(int what, Request<T> request, OnResponseListener<T> listener) {
		queue.add(new Call<>(what, request, listener));
	}

	/** Cancels the requests tagged with the sign. */
	public void cancelBySign(Object sign) {
		queue.cancelAll(sign);
	}

	public void stop() {
		queue.stop();
	}

	private static final class Call<T> extends com.android.volley.Request<T> {
		private final int what;
		private final Request<T> request;
		private final OnResponseListener<T> listener;

		Call(int what, Request<T> request, OnResponseListener<T> listener) {
			super(request.method() == RequestMethod.POST ? Method.POST : Method.GET, request.url(), null);
			this.what = what;
			this.request = request;
			this.listener = listener;
			setShouldCache(false);
		}

		@Override
		public byte[] getBody() {
			return request.body() == null ? null : request.body().getBytes(StandardCharsets.UTF_8);
		}

		@Override
		public String getBodyContentType() {
			return request.contentType() == null ? super.getBodyContentType() : request.contentType();
		}

		@Override
		protected com.android.volley.Response<T> parseNetworkResponse(NetworkResponse response) {
			return com.android.volley.Response.success(request.parse(response.data, response.headers), null);
		}

		@Override
		protected void deliverResponse(T result) {
			listener.onSucceed(what, new RestResponse<>(request, false, null, result, 0L, null));
		}

		@Override
		public void deliverError(VolleyError error) {
			NetworkResponse reply = error.networkResponse;
			T body = reply == null ? null : request.parse(reply.data, reply.headers);
			listener.onFailed(what, new RestResponse<>(request, false, null, body, 0L, error));
		}
	}
}
