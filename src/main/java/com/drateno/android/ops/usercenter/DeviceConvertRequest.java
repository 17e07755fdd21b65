/*
 * Body that deviceConver posts to /uc/device/convert: uid, device_id, username and password, plus
 * the base game keys.
 */
package com.drateno.android.ops.usercenter;

public class DeviceConvertRequest extends UserCenterRequest {
	public void setUid(String uid) {
		put("uid", uid);
	}

	public void setDeviceId(String deviceId) {
		put("device_id", deviceId);
	}

	public void setUsername(String username) {
		put("username", username);
	}

	public void setPassword(String password) {
		put("password", password);
	}
}
