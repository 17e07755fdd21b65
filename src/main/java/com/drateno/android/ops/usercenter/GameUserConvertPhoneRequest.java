package com.drateno.android.ops.usercenter;

/**
 * A phone registration for the guest account of a device.
 */
public class GameUserConvertPhoneRequest extends GameUserRegPhoneRequest {
	/**
	 * Adds the uid and device id to the phone registration fields, for /uc/phone/convert.
	 */
	public void setUid(String uid) {
		put("uid", uid);
	}

	public void setDeviceId(String deviceId) {
		put("device_id", deviceId);
	}
}
