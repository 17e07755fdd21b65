/*
 * Static account calls for the game, each delegated to the Yodo1AccountHelper singleton; results
 * come back through the listener given to setListener.
 */
package com.drateno.android.sdk.open;

import android.app.Activity;

import com.drateno.android.sdk.callback.Yodo1AccountListener;
import com.drateno.android.sdk.constants.LoginType;
import com.drateno.android.sdk.helper.Yodo1AccountHelper;
import com.drateno.sdk.adapter.entity.User;

/**
 * The game's account facade over Yodo1AccountHelper.
 */
public class Yodo1UserCenter {

	public static void setListener(Yodo1AccountListener listener) {
		Yodo1AccountHelper.getInstance().setAccountListener(listener);
	}

	/**
	 * The one-argument forms use the Channel login type with an empty extra.
	 */
	public static void login(Activity activity) {
		login(activity, LoginType.Channel, "");
	}

	/**
	 * login and changeAccount make the same helper call and differ only in the boolean: false for
	 * a first login, true for a switch.
	 */
	public static void login(Activity activity, LoginType loginType, String extra) {
		Yodo1AccountHelper.getInstance().login(activity, false, loginType, extra);
	}

	public static void changeAccount(Activity activity) {
		changeAccount(activity, LoginType.Channel, "");
	}

	public static void changeAccount(Activity activity, LoginType loginType, String extra) {
		Yodo1AccountHelper.getInstance().login(activity, true, loginType, extra);
	}

	public static void logout(Activity activity) {
		Yodo1AccountHelper.getInstance().logout(activity);
	}

	public static void sumbitUser(Activity activity, User user) {
		Yodo1AccountHelper.getInstance().submitUser(activity, user);
	}

	/**
	 * Reads the flag of the user the helper returns.
	 */
	public static boolean isLogin() {
		return getUser().isLogin();
	}

	public static User getUser() {
		return Yodo1AccountHelper.getInstance().getUser();
	}
}
