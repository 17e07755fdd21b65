/*
 * Body for /uc/device/login: the device_id plus the base game keys.
 */
package com.drateno.android.ops.usercenter;

public class DeviceLoginRequest extends UserCenterRequest {
	public void setDeviceId(String deviceId) {
		put("device_id", deviceId);
	}
}
