package com.drateno.android.sdk.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.drateno.android.ops.net.HttpStringListener;
import com.drateno.android.ops.net.Yodo1HttpManage;
import com.drateno.android.sdk.callback.Yodo1LicenseCallback;
import com.drateno.android.sdk.callback.Yodo1UserContentCallback;
import com.drateno.sdk.kit.RR;
import com.drateno.sdk.kit.YLog;
import com.drateno.sdk.kit.Yodo1PropertiesUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The user-consent side of the SDK: the consent configuration from the backend (at the
 * configuration's "consent_url") and the consent screen.
 */
public class Yodo1UIHelper {
	/** Preference keys of the terms and privacy versions the user last saw. */
	public static final String TERMSAGREEMENT = "drateno_terms_version";
	public static final String PLOICYAGREEMENT = "drateno_policy_version";
	/** Preference keys of the terms and privacy links. */
	public static final String TERMSAGREEMENT_LINK = "drateno_terms_link";
	public static final String PLOICYAGREEMENT_LINK = "drateno_policy_link";

	private static Yodo1UIHelper instance;

	public static Yodo1UIHelper getInstance() {
		if (instance == null) {
			instance = new Yodo1UIHelper();
		}
		return instance;
	}

	/**
	 * Fetches the consent configuration of the app key; a failed request answers with the switch
	 * off and no links.
	 */
	public void getOnlineUserConsent(String appkey, Activity activity, final Yodo1UserContentCallback callback) {
		Map<String, String> params = new HashMap<>();
		params.put("game_appkey", appkey);
		// The URL comes from the shipped configuration's consent_url, not the online config.
		Yodo1HttpManage.getInstance().get(Yodo1PropertiesUtils.getInstance().getBasicConfigValue("consent_url"), params, new HttpStringListener(null) {
			@Override
			public void onSuccess(int what, String strResult, JSONObject json) {
				// Absent fields fall back to the opt defaults: false, 0 or an empty string.
				callback.onResult(json.optBoolean("open_switch"), json.optInt("age"), json.optInt("limitAge"),
						json.optString("term"), json.optString("term_version"), json.optString("privacy"), json.optString("privacy_version"));
			}

			@Override
			public void onFailure(int what, String error_message) {
				YLog.w("Yodo1UIHelper, getOnlineUserConsent failed: " + what + ", " + error_message);
				// Same shape as an empty answer, so callers need no separate failure path.
				callback.onResult(false, 0, 0, "", "", "", "");
			}
		});
	}

	/**
	 * The consent screen: the user gives an age and accepts or declines; an age under the
	 * configuration's limit is a child.
	 */
	public void showUserPrivateInfoUI(final Activity activity, String appKey, final Yodo1LicenseCallback callback) {
		// Only the backend's limitAge is used here; open_switch and the links are not.
		getOnlineUserConsent(appKey, activity, new Yodo1UserContentCallback() {
			@Override
			public void onResult(boolean open_switch, int age, final int limitAge, String term, String term_version, String privacy, String privacy_version) {
				// Views and dialogs must be made on the UI thread, whatever thread the answer
				// arrives on.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final EditText ageText = new EditText(activity);
						ageText.setInputType(InputType.TYPE_CLASS_NUMBER);
						ageText.setHint(RR.stringTo(activity, "drateno_string_uc_selectage"));
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String text = ageText.getText().toString();
								// An empty field counts as age 0, a child under any positive
								// limitAge; after a failed request limitAge is 0, so nobody is a
								// child.
								int userAge = TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
								// Both buttons share this listener; only the positive one means
								// accept.
								callback.onResult(userAge, userAge < limitAge, which == DialogInterface.BUTTON_POSITIVE);
							}
						};
						new AlertDialog.Builder(activity)
								.setTitle(RR.stringTo(activity, "drateno_string_uc_prompt"))
								.setMessage(RR.stringTo(activity, "drateno_string_uc_msg"))
								.setView(ageText)
								.setPositiveButton(RR.stringTo(activity, "drateno_string_uc_accept"), listener)
								.setNegativeButton(RR.stringTo(activity, "drateno_string_dialog_btn_no"), listener)
								.setCancelable(false)
								.show();
					}
				});
			}
		});
	}
}
