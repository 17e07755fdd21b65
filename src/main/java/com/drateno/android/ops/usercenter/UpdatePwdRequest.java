/*
 * Body for /uc/user/password: phone number, password and verification code. It uses the same keys
 * as the phone registration request.
 */
package com.drateno.android.ops.usercenter;

public class UpdatePwdRequest extends UserCenterRequest {
	public void setPhoneNumber(String phoneNumber) {
		put("phone_number", phoneNumber);
	}

	public void setPassword(String password) {
		put("password", password);
	}

	public void setVerificationCode(String verificationCode) {
		put("verification_code", verificationCode);
	}
}
