package com.drateno.sdk.adapter.callback;

/**
 * Pay platforms the cashier reports back; the values equal the matching PayType values.
 */
public interface Yodo1PayViewCallback {

	enum Platform {
		/**
		 * Keep in step with PayType: WECHAT is 1 and ALIPAY is 2.
		 */
		WECHAT(1), ALIPAY(2);

		private final int value;

		Platform(int value) {
			this.value = value;
		}

		public int val() {
			return value;
		}
	}
}
