/*
 * Body used by both /uc/device/replace and /uc/device/transfer: uid and device_id.
 */
package com.drateno.android.ops.usercenter;

public class DeviceReplaceRequest extends UserCenterRequest {
	public void setUid(String uid) {
		put("uid", uid);
	}

	public void setDeviceId(String deviceId) {
		put("device_id", deviceId);
	}
}
