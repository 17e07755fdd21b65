/*
 * Reports an outcome as Failed, Success or Cancel with a message; value() gives 0, 1 or 2.
 */
package com.drateno.sdk.adapter.callback;

public interface Yodo1ResultCallback {
	void onResult(ResultCode resultCode, String msg);

	enum ResultCode {
		Failed(0), Success(1), Cancel(2);

		private final int value;

		ResultCode(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}
}
