package com.drateno.sdk.adapter.callback;

/**
 * Result of a channel login: three channel values (token, uid, extra) or an error, where 101 asks
 * for the device-login fallback and 1 means cancelled.
 */
public interface ChannelSDKLoginCallback {
	void onLogin(String value1, String value2, String value3);

	/**
	 * 101 is what AccountAdapterBase sends when a channel has no account of its own.
	 */
	void onFailed(int errorCode, String errorMsg);
}
