/*
 * Stand-in for NoHttp's URLConnectionNetworkExecutor (com.drateno.nohttp): runs a Volley request
 * over HttpURLConnection (Volley's own HurlStack needs the Apache HTTP classes, absent here).
 */
package com.drateno.nohttp;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class URLConnectionNetworkExecutor implements com.android.volley.Network {
	int connectionTimeout;
	int readTimeout;

	/** The reply; an HTTP error status throws a ServerError holding it. */
	@Override
	public NetworkResponse performRequest(Request<?> request) throws VolleyError {
		long start = System.currentTimeMillis();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
			connection.setConnectTimeout(connectionTimeout);
			connection.setReadTimeout(readTimeout);
			byte[] body = request.getBody();
			// Only POST sends a body; every other Volley method goes out as GET, and the request's
			// getHeaders are never sent, as Volley's HurlStack would send them.
			if (request.getMethod() == Request.Method.POST) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", request.getBodyContentType());
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body == null ? new byte[0] : body);
				}
			}
			int status = connection.getResponseCode();
			Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
				if (header.getKey() != null) {
					headers.put(header.getKey(), header.getValue().get(0));
				}
			}
			NetworkResponse response = new NetworkResponse(status, read(status >= 400 ? connection.getErrorStream()
					: connection.getInputStream()), headers, false, System.currentTimeMillis() - start);
			connection.disconnect();
			// Unlike Volley's BasicNetwork, a 304, 401 or 403 is a plain ServerError here and
			// nothing is retried.
			if (status < 200 || status > 299) {
				throw new ServerError(response);
			}
			return response;
		} catch (IOException e) {
			throw new NetworkError(e);
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			try (InputStream stream = in) {
				byte[] buffer = new byte[4096];
				for (int n; (n = stream.read(buffer)) != -1; ) {
					out.write(buffer, 0, n);
				}
			}
		}
		return out.toByteArray();
	}
}
