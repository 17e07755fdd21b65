/*
 * Body for /uc/phone/code: the phone number with area_type and area_code, plus the base game keys.
 */
package com.drateno.android.ops.usercenter;

public class VerificationCodeRequest extends UserCenterRequest {
	public void setPhoneNumber(String phoneNumber) {
		put("phone_number", phoneNumber);
	}

	public void setAreaType(String areaType) {
		put("area_type", areaType);
	}

	public void setAreaCode(String areaCode) {
		put("area_code", areaCode);
	}
}
