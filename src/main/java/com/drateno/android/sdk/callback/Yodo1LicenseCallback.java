package com.drateno.android.sdk.callback;

/**
 * The answer of the consent screen: the age given, whether that is a child, and acceptance.
 */
public interface Yodo1LicenseCallback {
	void onResult(int age, boolean isChild, boolean accept);
}
