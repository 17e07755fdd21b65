package com.drateno.plugin.account;

/**
 * A plugin's login result: state 1 success (msg is JSON with uid, token and extra), 2 cancel, else
 * failure.
 */
public interface AccountPluginCallback {
	/**
	 * Cancel (2) is not a failure; any state other than 1 or 2 is.
	 */
	void onResult(int state, int errorCode, String msg);
}
