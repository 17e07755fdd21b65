/*
 * Thin wrappers over android.util.Log: one-argument calls use the fixed tag, two-string calls use
 * the caller's tag, and calls with a Throwable add its stack trace.
 */
package com.drateno.sdk.kit;

import android.util.Log;

/**
 * The SDK's log: every line goes to android.util.Log under one tag.
 */
public class YLog {
	private static final String TAG = "[Yodo1SDK]";

	public static void v(String msg) {
		// String.valueOf turns a null message into the text "null", since android.util.Log does
		// not accept a null message.
		Log.v(TAG, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String msg, Throwable t) {
		Log.d(TAG, String.valueOf(msg), t);
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void i(String msg, Throwable t) {
		Log.i(TAG, String.valueOf(msg), t);
	}

	public static void w(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/**
	 * A call such as e("text", exception) picks this overload, so the first argument is the
	 * message under TAG, not a tag.
	 */
	public static void e(String msg, Throwable t) {
		Log.e(TAG, String.valueOf(msg), t);
	}
}
