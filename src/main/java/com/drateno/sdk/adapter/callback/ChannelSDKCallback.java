package com.drateno.sdk.adapter.callback;

/**
 * Result of a channel SDK call. status: 1 success, 2 cancel, any other value failure.
 */
public interface ChannelSDKCallback {
	/**
	 * When there is nothing more to report, the defaults send errorCode 0 and empty params.
	 */
	void onResult(int status, int errorCode, String params);
}
