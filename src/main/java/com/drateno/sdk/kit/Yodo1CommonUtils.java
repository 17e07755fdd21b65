/*
 * Reads values from the application's manifest meta-data.
 */
package com.drateno.sdk.kit;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Yodo1CommonUtils {

	/** The application meta-data value as text, or "" when absent. */
	public static String getMetedataStr(Context context, String key) {
		if (context == null) {
			return "";
		}
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares none; any value is turned into text, so
			// an integer 5 comes back as "5".
			Object value = info.metaData == null ? null : info.metaData.get(key);
			return value == null ? "" : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
