package com.drateno.android.sdk.constants;

/**
 * Login types; the value is the number the game passes, the channel code is stored as the user's
 * source.
 */
public enum LoginType {
	/**
	 * Channel has an empty code; it is the type used when the game names none.
	 */
	Channel(0, ""),
	Device(1, "Device"),
	Google(2, "Google"),
	Drateno(3, "Drateno"),
	QQ(4, "QQ"),
	Wechat(5, "WECHAT"),
	Sina(6, "SINA");

	private final int value;
	private final String channelCode;

	LoginType(int value, String channelCode) {
		this.value = value;
		this.channelCode = channelCode;
	}

	/**
	 * Returns null for a number no type has, so callers must check.
	 */
	public static LoginType getEntry(int value) {
		for (LoginType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return null;
	}

	public String getChannelCode() {
		return channelCode;
	}
}
