/*
 * Maps the SIM's operator code to one of four carrier constants.
 */
package com.drateno.sdk.kit;

import android.content.Context;
import android.telephony.TelephonyManager;

public class Yodo1OperatorUtils {
	public static final int OPERATOR_UNKNOWN = 0;
	public static final int OPERATOR_CHINA_MOBILE = 1;
	public static final int OPERATOR_CHINA_UNICOM = 2;
	public static final int OPERATOR_CHINA_TELECOM = 3;

	/** The SIM's carrier, from its MCC+MNC. */
	public static int getOperatorType(Context context) {
		if (context == null) {
			return OPERATOR_UNKNOWN;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm == null ? null : tm.getSimOperator();
		// An empty or unlisted code falls to the default, so only the exact codes below map to a
		// carrier.
		if (operator == null) {
			return OPERATOR_UNKNOWN;
		}
		// Each case is the full MCC+MNC string, so "46000" matches but a longer or shorter code
		// does not.
		switch (operator) {
			case "46000":
			case "46002":
			case "46004":
			case "46007":
				return OPERATOR_CHINA_MOBILE;
			case "46001":
			case "46006":
			case "46009":
				return OPERATOR_CHINA_UNICOM;
			case "46003":
			case "46005":
			case "46011":
				return OPERATOR_CHINA_TELECOM;
			default:
				return OPERATOR_UNKNOWN;
		}
	}
}
