package com.drateno.android.sdk.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegexUtils {

	/**
	 * Whether the text is a JSON object or array.
	 */
	public static boolean isJson(String text) {
		if (text == null) {
			return false;
		}
		// Any parse error, not only JSONException, is taken as not JSON.
		try {
			new JSONObject(text);
			return true;
		} catch (Exception e) {
		}
		try {
			new JSONArray(text);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
