package com.drateno.android.ops.net;

import com.drateno.nohttp.rest.OnResponseListener;
import com.drateno.nohttp.rest.Response;
import com.drateno.sdk.kit.YLog;

import org.json.JSONObject;

/**
 * Reads a JSON reply: an error_code of 0 (or none) reaches onSuccess with code 0, any other code
 * reaches onFailure with the reply's "error"; no reply or one that is not JSON gives 10102.
 */
public abstract class HttpStringListener implements OnResponseListener<String> {
	private final String name;

	/**
	 * @param name names the request in the log; may be null
	 */
	public HttpStringListener(String name) {
		this.name = name;
	}

	public abstract void onSuccess(int what, String strResult, JSONObject jsonObj);

	public abstract void onFailure(int what, String error_message);

	@Override
	public void onSucceed(int what, Response<String> response) {
		deliver(response);
	}

	@Override
	public void onFailed(int what, Response<String> response) {
		deliver(response);
	}

	/**
	 * Both ends are read the same way, so the outcome depends on the reply's content, not on which
	 * callback the library chose.
	 */
	private void deliver(Response<String> response) {
		// The 0 is the request-type argument, which Yodo1SDKResponse does not keep.
		Yodo1SDKResponse reply = Yodo1HttpManage.getInstance().getResponseObject(0, response);
		YLog.d("[HttpStringListener] " + name + " error_code: " + reply.getErrorCode());
		if (reply.isSuccess()) {
			// what is always 0 here, whatever number the request was sent with.
			onSuccess(0, reply.getResponseString(), reply.getResponse());
		} else {
			onFailure(reply.getErrorCode(), reply.getMessage());
		}
	}
}
