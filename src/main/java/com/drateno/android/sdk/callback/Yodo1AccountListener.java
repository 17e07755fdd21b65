package com.drateno.android.sdk.callback;

import com.drateno.android.sdk.constants.LoginType;
import com.drateno.sdk.adapter.callback.Yodo1ResultCallback;

/**
 * The game's account listener: results of login, account switch, logout and register.
 */
public interface Yodo1AccountListener {
	/**
	 * errorCode is meaningful when resultCode reports a failure.
	 */
	void onLogin(LoginType type, Yodo1ResultCallback.ResultCode resultCode, int errorCode);

	/**
	 * Same arguments as onLogin, for a switch of account rather than a first login.
	 */
	void onSwitchAccount(LoginType type, Yodo1ResultCallback.ResultCode resultCode, int errorCode);

	void onLogout(Yodo1ResultCallback.ResultCode resultCode, int errorCode);

	void onRegist(Yodo1ResultCallback.ResultCode resultCode, int errorCode);
}
