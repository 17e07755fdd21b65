/*
 * Phone registration body for /uc/phone/register. GameUserConvertPhoneRequest adds uid and
 * device_id to it for /uc/phone/convert.
 */
package com.drateno.android.ops.usercenter;

public class GameUserRegPhoneRequest extends UserCenterRequest {
	public void setPhoneNumber(String phoneNumber) {
		put("phone_number", phoneNumber);
	}

	public void setPassword(String password) {
		put("password", password);
	}

	/**
	 * The setter spells it with a lower-case c, but the key sent is verification_code.
	 */
	public void setVerificationcode(String verificationcode) {
		put("verification_code", verificationcode);
	}
}
