/*
 * Stand-in for the Sensors Analytics SDK's JSONUtils (com.sensorsdata.analytics.android.minisdk.util).
 */
package com.sensorsdata.analytics.android.minisdk.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

	/** The JSON object indented for reading; other text as it is. */
	public static String formatJson(String json) {
		try {
			return new JSONObject(json).toString(4);
		} catch (JSONException e) {
			return json;
		}
	}
}
