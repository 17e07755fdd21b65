package com.drateno.android.sdk.callback;

/**
 * Whether the terms or privacy text changed since the user last saw them.
 */
public interface Yodo1QueryUserAgreementCallback {
	void onResult(boolean isUpdate, int limitAge, String urlTerms, String urlPrivacy);
}
