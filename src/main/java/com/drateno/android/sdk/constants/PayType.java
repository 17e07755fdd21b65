package com.drateno.android.sdk.constants;

/**
 * The ways to pay: the configured channel, WeChat Pay, Alipay, and the carrier. wechat, alipay and
 * channel take the values 1 to 3, which the pay-type list walks through.
 */
public enum PayType {
	/**
	 * Declaration order differs from value order; match on val(), never on ordinal().
	 */
	channel(3), wechat(1), alipay(2), carriers(4);

	private final int value;

	PayType(int value) {
		this.value = value;
	}

	public int val() {
		return value;
	}
}
