package com.drateno.android.ops.utils;

/**
 * The result of a call to the SDK's backend; msg is the reply body (or a local error as JSON).
 */
public interface Yodo1OpsCallback {
	void onResult(ResultCode resultCode, String msg);

	enum ResultCode {
		/**
		 * Each value() equals its ordinal: Failed 0, Success 1, Cancel 2, Payment_Omissive 3.
		 */
		Failed(0), Success(1), Cancel(2), Payment_Omissive(3);

		private final int value;

		ResultCode(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}
}
