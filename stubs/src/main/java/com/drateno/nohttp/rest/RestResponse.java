/*
 * Stand-in for NoHttp's RestResponse (com.drateno.nohttp.rest). Only the result is kept: nothing
 * reads the request, cache flag, headers, time or exception.
 */
package com.drateno.nohttp.rest;

import java.util.Map;

public class RestResponse<T> implements Response<T> {
	private final T result;

	public RestResponse(Request<T> request, boolean fromCache, Map<String, String> headers, T result,
			long networkMillis, Exception exception) {
		this.result = result;
	}

	@Override
	public T get() {
		return result;
	}
}
