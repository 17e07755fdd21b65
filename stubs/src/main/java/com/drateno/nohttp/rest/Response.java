/*
 * Stand-in for NoHttp's Response (com.drateno.nohttp.rest): the result of a request.
 */
package com.drateno.nohttp.rest;

public interface Response<T> {
	/** The parsed reply body, null when no reply came. */
	T get();
}
