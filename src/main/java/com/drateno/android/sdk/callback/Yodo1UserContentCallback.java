package com.drateno.android.sdk.callback;

/**
 * The consent configuration from the backend.
 */
public interface Yodo1UserContentCallback {
	/**
	 * After a failed request this comes with the switch off, zeros and empty strings.
	 */
	void onResult(boolean open_switch, int age, int limitAge, String term, String term_version, String privacy, String privacy_version);
}
