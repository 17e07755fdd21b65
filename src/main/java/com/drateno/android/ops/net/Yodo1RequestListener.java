package com.drateno.android.ops.net;

/**
 * Told once, on the main thread, how a request to the SDK's backend ended.
 */
public interface Yodo1RequestListener {
	/**
	 * Also called on failure; check response.isSuccess().
	 */
	void onYodo1RequestComplete(Yodo1SDKResponse response);
}
