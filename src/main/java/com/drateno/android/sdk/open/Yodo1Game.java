/*
 * Static entry points for the game. Init, lifecycle events and permission results go straight to
 * Yodo1CoreHelper, while exit, more games and community are handled here with a dialog or a view
 * intent. The privacy flags build up in one shared Yodo1Privacy object, and each setter hands the
 * whole object to the core helper again. initSDK starts the core helper with the app key before it
 * requests the online config, through which the more-games and community links are read.
 */
package com.drateno.android.sdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.drateno.android.sdk.callback.Yodo1LicenseCallback;
import com.drateno.android.sdk.callback.Yodo1QueryUserAgreementCallback;
import com.drateno.android.sdk.helper.Yodo1CoreHelper;
import com.drateno.android.sdk.helper.Yodo1UIHelper;
import com.drateno.android.sdk.utils.YOnlineConfigUtils;
import com.drateno.onlineconfig.Yodo1OnlineConfig;
import com.drateno.onlineconfig.Yodo1OnlineConfigListener;
import com.drateno.sdk.adapter.callback.ChannelSDKCallback;
import com.drateno.sdk.kit.RR;
import com.drateno.sdk.kit.Yodo1Privacy;
import com.drateno.sdk.kit.YLog;
import com.drateno.sdk.kit.Yodo1PropertiesUtils;

/**
 * The game's SDK facade: init, activity lifecycle, privacy flags, exit, consent, more games and
 * community.
 */
public class Yodo1Game {
	/**
	 * Shared by the three privacy setters, so each call keeps the flags set by the others;
	 * setUserConsent(true) followed by setDoNotSell(true) passes an object carrying both flags.
	 */
	private static final Yodo1Privacy privacy = new Yodo1Privacy();

	/**
	 * The region code comes from the configuration ("region_code"); the online config is fetched
	 * once the SDK knows its app key.
	 */
	public static void initSDK(Activity activity, String appKey) {
		Yodo1CoreHelper.getInstance().initSDK(activity, appKey, Yodo1PropertiesUtils.getInstance().getBasicConfigValue("region_code"));
		// The callback only logs the result code; nothing waits for the fetch to finish.
		Yodo1OnlineConfig.getInstance().getOnlineConfig(new Yodo1OnlineConfigListener() {
			@Override
			public void getDataFinish(int code, String json) {
				YLog.d("Yodo1Game, online config fetched: " + code);
			}
		});
	}

	public static void setUserConsent(boolean consent) {
		privacy.setUserConsent(consent);
		Yodo1CoreHelper.getInstance().setPrivacy(privacy);
	}

	public static void setTagForUnderAgeOfConsent(boolean underAgeOfConsent) {
		privacy.setAgeRestrictedUser(underAgeOfConsent);
		Yodo1CoreHelper.getInstance().setPrivacy(privacy);
	}

	public static void setDoNotSell(boolean doNotSell) {
		privacy.setDoNotSell(doNotSell);
		Yodo1CoreHelper.getInstance().setPrivacy(privacy);
	}

	/**
	 * Each lifecycle forwarder below passes its arguments unchanged to the Yodo1CoreHelper method
	 * of the same name.
	 */
	public static void onCreate(Activity activity) {
		Yodo1CoreHelper.getInstance().onCreate(activity);
	}

	public static void onStart(Activity activity) {
		Yodo1CoreHelper.getInstance().onStart(activity);
	}

	public static void onResume(Activity activity) {
		Yodo1CoreHelper.getInstance().onResume(activity);
	}

	public static void onPause(Activity activity) {
		Yodo1CoreHelper.getInstance().onPause(activity);
	}

	public static void onRestart(Activity activity) {
		Yodo1CoreHelper.getInstance().onRestart(activity);
	}

	public static void onStop(Activity activity) {
		Yodo1CoreHelper.getInstance().onStop(activity);
	}

	public static void onDestroy(Activity activity) {
		Yodo1CoreHelper.getInstance().onDestroy(activity);
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Yodo1CoreHelper.getInstance().onActivityResult(activity, requestCode, resultCode, data);
	}

	public static void onNewIntent(Activity activity, Intent intent) {
		Yodo1CoreHelper.getInstance().onNewIntent(activity, intent);
	}

	/**
	 * YPermissionUtils requests with code 5014, but this forwards every request code, not only
	 * that one.
	 */
	public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		Yodo1CoreHelper.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
	}

	/**
	 * Asks whether to leave the game: status 1 for yes, 2 for no.
	 */
	public static void exit(Activity activity, final ChannelSDKCallback callback) {
		// One listener serves both buttons and tells them apart by which.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Positive maps to status 1 and negative to 2; the error code is always 0 and the
				// message empty.
				callback.onResult(which == DialogInterface.BUTTON_POSITIVE ? 1 : 2, 0, "");
			}
		};
		// Not cancelable, so a back press or an outside tap cannot close it; it ends only through
		// one of the two buttons.
		new AlertDialog.Builder(activity)
				.setTitle(RR.stringTo(activity, "drateno_string_exit_title"))
				.setMessage(RR.stringTo(activity, "drateno_string_dialog_exit_message"))
				.setPositiveButton(RR.stringTo(activity, "drateno_string_exit_yes"), listener)
				.setNegativeButton(RR.stringTo(activity, "drateno_string_exit_no"), listener)
				.setCancelable(false)
				.show();
	}

	public static void showUserPrivateInfoUI(Activity activity, String appKey, Yodo1LicenseCallback callback) {
		Yodo1UIHelper.getInstance().showUserPrivateInfoUI(activity, appKey, callback);
	}

	public static void queryUserAgreementHasUpdate(Activity activity, Yodo1QueryUserAgreementCallback callback) {
		Yodo1CoreHelper.getInstance().queryUserAgreementHasUpdate(activity, callback);
	}

	/**
	 * True when the link read through YOnlineConfigUtils is neither null nor empty; moreGame opens
	 * that same link.
	 */
	public static boolean hasMoreGame() {
		return !TextUtils.isEmpty(YOnlineConfigUtils.getMoreGameUrl());
	}

	public static void moreGame(Activity activity) {
		openUrl(activity, YOnlineConfigUtils.getMoreGameUrl());
	}

	public static boolean hasCommunity() {
		return !TextUtils.isEmpty(YOnlineConfigUtils.getCommunityUrl());
	}

	/**
	 * Opens the given community page, or with null the configured one.
	 */
	public static void openCommunity(Activity activity, String url) {
		// TextUtils.isEmpty treats an empty string like null, so openCommunity(activity, "") also
		// opens the configured page.
		openUrl(activity, TextUtils.isEmpty(url) ? YOnlineConfigUtils.getCommunityUrl() : url);
	}

	private static void openUrl(Activity activity, String url) {
		// A null activity or an empty link does nothing, so moreGame and openCommunity do nothing
		// when no link is configured.
		if (activity != null && !TextUtils.isEmpty(url)) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}
}
