/*
 * Username and password body for /uc/user/login. GameUserRegRequest reuses it for
 * /uc/user/register.
 */
package com.drateno.android.ops.usercenter;

public class GameUserLoginRequest extends UserCenterRequest {
	public void setUsername(String username) {
		put("username", username);
	}

	public void setPassword(String password) {
		put("password", password);
	}
}
