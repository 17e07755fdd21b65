/*
 * Stand-in for NoHttp's StringRequest (com.drateno.nohttp.rest): the reply as text, in the charset
 * that its Content-Type names (UTF-8 when none).
 */
package com.drateno.nohttp.rest;

import com.android.volley.toolbox.HttpHeaderParser;
import com.drateno.nohttp.RequestMethod;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class StringRequest extends Request<String> {

	public StringRequest(String url, RequestMethod method) {
		super(url, method);
	}

	@Override
	String parse(byte[] data, Map<String, String> headers) {
		try {
			return new String(data, HttpHeaderParser.parseCharset(headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return new String(data);
		}
	}
}
