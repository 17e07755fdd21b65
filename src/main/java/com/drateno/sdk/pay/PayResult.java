package com.drateno.sdk.pay;

import java.util.Map;

/**
 * The answer of Alipay's PayTask.payV2: the status code ("9000" paid, "6001" cancelled) and the
 * result text.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(Map<String, String> rawResult) {
		// A null map leaves both fields null, as does a map that lacks either key.
		if (rawResult != null) {
			resultStatus = rawResult.get("resultStatus");
			result = rawResult.get("result");
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
