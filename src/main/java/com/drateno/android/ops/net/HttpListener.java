package com.drateno.android.ops.net;

import com.drateno.nohttp.rest.Response;

/**
 * The end of a request sent with {@link Yodo1HttpManage#connect}, on the main thread.
 */
public interface HttpListener<T> {
	/**
	 * what is the number passed to connect; Yodo1OPSBuilder always passes 0.
	 */
	void onSucceed(int what, Response<T> response);

	void onFailed(int what, Response<T> response);
}
