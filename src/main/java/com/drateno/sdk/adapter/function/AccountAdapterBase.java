/*
 * Base for a channel's account adapter. A channel overrides only what it supports, and every other
 * method keeps these defaults. Each default that takes a callback answers it at once, on the
 * calling thread, before returning.
 */
package com.drateno.sdk.adapter.function;

import android.app.Activity;
import android.content.Context;

import com.drateno.sdk.adapter.callback.ChannelSDKCallback;
import com.drateno.sdk.adapter.callback.ChannelSDKLoginCallback;
import com.drateno.sdk.adapter.entity.User;

/**
 * A channel's account functions. The defaults have no channel account: hasSupport is false, a
 * login asks for the device-login fallback (101), a logout succeeds at once, a method with a
 * boolean result returns false, and loadToCloud answers status 0.
 */
public class AccountAdapterBase {

	public boolean hasSupport() {
		return false;
	}

	public String[] getLoginPermissions() {
		// Returns an empty array, not null, so callers can loop over it without a check.
		return new String[0];
	}

	public void login(Activity activity, boolean isChange, String extra, ChannelSDKLoginCallback callback) {
		// The callback is answered before login returns. A null callback throws a
		// NullPointerException here.
		callback.onFailed(101, "no channel account");
	}

	public boolean loginCallback(Activity activity, boolean isChange, String extra, int opsResultValue, String msg) {
		return false;
	}

	public boolean saveLoginUserInfo(Activity activity, User user, String extra) {
		return false;
	}

	public void logout(Activity activity, ChannelSDKCallback callback) {
		// Reports status 1, error 0 and an empty string at once, since there is no channel session
		// to end.
		callback.onResult(1, 0, "");
	}

	public void submitUser(Activity activity, User user) {
	}

	public boolean isLoggin(Context context) {
		return false;
	}

	public void screenRecording(Activity activity) {
	}

	public boolean isCaptureSupported(Activity activity) {
		return false;
	}

	public boolean openLeaderboards(Activity activity) {
		return false;
	}

	public boolean openAssignLeaderboards(Activity activity, String leaderboardId) {
		return false;
	}

	public boolean updateScore(Activity activity, String leaderboardId, long score) {
		return false;
	}

	public boolean achievementsUnlock(Activity activity, String achievementId, int step) {
		return false;
	}

	public boolean achievementsOpen(Activity activity) {
		return false;
	}

	public boolean getAchievementSteps(Activity activity, ChannelSDKCallback callback) {
		return false;
	}

	public void saveToCloud(Context context, String name, String data) {
	}

	public void loadToCloud(Context context, String name, ChannelSDKCallback callback) {
		// Status 0 is neither success (1) nor cancel (2), so callers get a failure with empty
		// data.
		callback.onResult(0, 0, "");
	}
}
