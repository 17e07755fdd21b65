/*
 * Stand-in for NoHttp's Request (com.drateno.nohttp.rest): url, method and body of one request; the
 * subclass turns the reply's bytes into the result.
 */
package com.drateno.nohttp.rest;

import com.drateno.nohttp.RequestMethod;

import java.util.Map;

public abstract class Request<T> {
	private final String url;
	private final RequestMethod method;
	private String body;
	private String contentType;

	protected Request(String url, RequestMethod method) {
		this.url = url;
		this.method = method;
	}

	public String url() {
		return url;
	}

	public void setDefineRequestBody(String body, String contentType) {
		this.body = body;
		this.contentType = contentType;
	}

	RequestMethod method() {
		return method;
	}

	String body() {
		return body;
	}

	String contentType() {
		return contentType;
	}

	abstract T parse(byte[] data, Map<String, String> headers);
}
