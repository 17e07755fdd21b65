package com.drateno.analytics.unity;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor analytics SDK's Unity bridge: each call is recorded in {@link #calls}
 * and logged; nothing is sent.
 */
public class UnityYodo1Analytics {
	public static final List<String> calls = new ArrayList<>();

	public static void initSDK(Activity activity, String json) {
		record("initSDK " + json);
	}

	public static void setUserConsent(boolean consent) {
		record("setUserConsent " + consent);
	}

	public static void setTagForUnderAgeOfConsent(boolean underAgeOfConsent) {
		record("setTagForUnderAgeOfConsent " + underAgeOfConsent);
	}

	public static void setDoNotSell(boolean doNotSell) {
		record("setDoNotSell " + doNotSell);
	}

	private static void record(String call) {
		calls.add(call);
		Log.i("UnityYodo1Analytics", call);
	}
}
