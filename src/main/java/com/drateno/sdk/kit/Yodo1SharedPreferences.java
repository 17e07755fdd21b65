/*
 * Stores strings and booleans in one private preferences file named by NAME.
 */
package com.drateno.sdk.kit;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file.
 */
public class Yodo1SharedPreferences {
	private static final String NAME = "yodo1_sdk";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void put(Context context, String key, String value) {
		// apply writes to disk in the background, but the new value is readable at once from the
		// same process.
		prefs(context).edit().putString(key, value).apply();
	}

	public static void put(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	/** The stored text, or "" when the key was never written. */
	public static String getString(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static boolean getBoolean(Context context, String key) {
		// A key never written reads as false.
		return prefs(context).getBoolean(key, false);
	}
}
