/*
 * Builds the device identity and description: getDeviceId prefers ANDROID_ID and otherwise keeps a
 * generated id in Yodo1SharedPreferences, getCountryCode prefers the SIM, and getDeviceInfo
 * gathers both with build and locale facts into one JSON object.
 */
package com.drateno.sdk.kit;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.UUID;

/**
 * The device's id, country and description.
 */
public class Yodo1DeviceUtils {
	private static final String KEY_DEVICE_ID = "yodo1_device_id";

	/** ANDROID_ID, or an id made once and kept in the SDK's preferences. */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		// The stored id is reused on later calls, so the fallback stays the same across launches.
		id = Yodo1SharedPreferences.getString(context, KEY_DEVICE_ID);
		if (TextUtils.isEmpty(id)) {
			// Without dashes a random UUID gives 32 hex characters.
			id = UUID.randomUUID().toString().replace("-", "");
			Yodo1SharedPreferences.put(context, KEY_DEVICE_ID, id);
		}
		return id;
	}

	/** The SIM's country, else the locale's, upper case. */
	public static String getCountryCode(Context context) {
		if (context != null) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null && !TextUtils.isEmpty(tm.getSimCountryIso())) {
				return tm.getSimCountryIso().toUpperCase(Locale.US);
			}
		}
		// The locale's country is returned as the locale holds it and may be empty.
		return Locale.getDefault().getCountry();
	}

	/** The device as a JSON text. */
	public static String getDeviceInfo(Context context) {
		JSONObject info = new JSONObject();
		try {
			// context must not be null here, since getDeviceId reads its content resolver without
			// a check.
			info.put("deviceId", getDeviceId(context));
			info.put("model", Build.MODEL);
			info.put("manufacturer", Build.MANUFACTURER);
			info.put("osVersion", Build.VERSION.RELEASE);
			info.put("country", getCountryCode(context));
			info.put("language", Locale.getDefault().getLanguage());
		} catch (JSONException e) {
			YLog.e("Yodo1DeviceUtils", e);
		}
		return info.toString();
	}
}
