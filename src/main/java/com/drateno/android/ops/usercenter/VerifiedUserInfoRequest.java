/*
 * Body for /uc/user/verify, carrying yid, signintype, idtype, idcode and name, each under the key
 * of the same name, plus the base game keys.
 */
package com.drateno.android.ops.usercenter;

public class VerifiedUserInfoRequest extends UserCenterRequest {
	public void setYid(String yid) {
		put("yid", yid);
	}

	public void setSignintype(String signintype) {
		put("signintype", signintype);
	}

	public void setIdtype(String idtype) {
		put("idtype", idtype);
	}

	public void setIdcode(String idcode) {
		put("idcode", idcode);
	}

	public void setName(String name) {
		put("name", name);
	}
}
