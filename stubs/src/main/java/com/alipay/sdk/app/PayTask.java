package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask and the Alipay app behind it (neither is available).
 * payV2 answers unpaid (resultStatus 6001, user cancel) unless a test's own call to
 * {@link #setPaid} says to pay; then it hands the order string to the Alipay stand-in server,
 * which confirms the order to the merchant backend (as Alipay's notify does), and answers 9000,
 * or 4000 when the server refuses. Call it on a worker thread, as the real one.
 */
public class PayTask {
	private static final String TAG = "AlipayStandIn";
	private static final String CONFIRM_URL = "https://openapi.alipay.example/pay/confirm?";
	private static volatile boolean paid = false;

	public PayTask(Activity activity) {
	}

	/** For tests only: whether the stand-in Alipay app pays the next orders. */
	public static void setPaid(boolean pay) {
		paid = pay;
	}

	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		String status = "6001";
		if (paid) {
			status = "4000";
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(CONFIRM_URL + orderInfo).openConnection();
				if (conn.getResponseCode() == 200) {
					status = "9000";
				}
				conn.disconnect();
			} catch (Exception e) {
				Log.w(TAG, "confirm failed", e);
			}
		}
		Log.i(TAG, "pay " + orderInfo + " -> " + status);
		// Unlike the Alipay SDK's result, this map has no "memo" entry, so reading it gives null.
		Map<String, String> result = new HashMap<>();
		result.put("resultStatus", status);
		result.put("result", "9000".equals(status) ? orderInfo : "");
		return result;
	}
}
