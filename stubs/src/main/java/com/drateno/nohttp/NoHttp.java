/*
 * Stand-in for the NoHttp HTTP library (repackaged by the SDK as com.drateno.nohttp): the members the
 * SDK calls, with Volley doing the work.
 */
package com.drateno.nohttp;

import com.drateno.nohttp.rest.Request;
import com.drateno.nohttp.rest.RequestQueue;
import com.drateno.nohttp.rest.StringRequest;

public class NoHttp {
	private static InitializationConfig config;

	public static void initialize(InitializationConfig initializationConfig) {
		config = initializationConfig;
	}

	public static RequestQueue newRequestQueue(int threadPoolSize) {
		return new RequestQueue(config, threadPoolSize);
	}

	public static Request<String> createStringRequest(String url) {
		return createStringRequest(url, RequestMethod.GET);
	}

	public static Request<String> createStringRequest(String url, RequestMethod method) {
		return new StringRequest(url, method);
	}
}
