/*
 * Each getter reads one key through the shared Yodo1PropertiesUtils instance.
 */
package com.drateno.sdk.kit;

import android.content.Context;

/**
 * The SDK's channel, mode and version, read from the basic configuration. A context, when given,
 * loads the configuration first.
 */
public class Yodo1SdkUtils {

	private static String value(Context context, String key, String def) {
		// The configuration is loaded at most once, so later contexts only read what is already
		// there.
		if (context != null) {
			Yodo1PropertiesUtils.getInstance().initProperties(context);
		}
		String value = Yodo1PropertiesUtils.getInstance().getBasicConfigValue(key);
		// A missing or empty value gives the default, so a blank sdk_mode reads as "offline".
		return value == null || value.isEmpty() ? def : value;
	}

	public static String getChannelCode(Context context) {
		return value(context, "CHANNEL_CODE", "");
	}

	public static String getPublishCode(Context context) {
		return value(context, "CHANNEL_CODE_PUBLISH", "");
	}

	public static String getMainClassName(Context context) {
		return value(context, "main_class", "");
	}

	public static String getSdkType(Context context) {
		return value(context, "sdk_type", "");
	}

	public static String getSdkVersion(Context context) {
		return value(context, "sdk_version", "");
	}

	public static String getMasSdkVersion(Context context) {
		return value(context, "mas_sdk_version", "");
	}

	/** "online" or "offline". */
	public static String getSdkMode() {
		// No context is passed, so this returns "offline" until some other call has loaded the
		// configuration.
		return value(null, "sdk_mode", "offline");
	}
}
