/*
 * Pairs user_id with distinct_id in the body that sendSensorID posts to /uc/sensor/bind.
 */
package com.drateno.android.ops.usercenter;

public class SensorBindRequest extends UserCenterRequest {
	public void setUserId(String userId) {
		put("user_id", userId);
	}

	public void setDistinctId(String distinctId) {
		put("distinct_id", distinctId);
	}
}
