/*
 * Collects a player's name and identity-card number on a screen built in code. It sends them, with
 * the logged-in yid from Yodo1AccountHelper, to the user centre for verification. All texts come
 * from named string resources looked up through RR. An empty field stops at a toast before any
 * request is made. The reply decides whether the screen closes.
 */
package com.drateno.android.sdk.view.account;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateno.android.ops.usercenter.Yodo1OpsUserCenter;
import com.drateno.android.ops.utils.Yodo1OpsCallback;
import com.drateno.android.sdk.helper.Yodo1AccountHelper;
import com.drateno.sdk.kit.RR;
import com.drateno.sdk.kit.ToastUtils;

/**
 * The account screen in name-verification mode: the player's name and id number go to the user
 * centre for the logged-in yid; success closes the screen.
 */
public class Yodo1AccountActivity extends Activity {
	/** Id type of a resident identity card. */
	private static final String ID_TYPE = "1";

	private EditText nameText;
	private EditText idText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the "orientation" extra the screen is portrait. Only the landscape constant
		// gives a fixed landscape screen.
		setRequestedOrientation(getIntent().getIntExtra("orientation", Configuration.ORIENTATION_PORTRAIT) == Configuration.ORIENTATION_LANDSCAPE
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(string("drateno_string_account_verified_title"));
		layout.addView(title);
		TextView content = new TextView(this);
		content.setText(string("drateno_string_account_verified_content"));
		layout.addView(content);
		nameText = new EditText(this);
		nameText.setHint(string("drateno_string_account_verified_name"));
		layout.addView(nameText);
		idText = new EditText(this);
		idText.setHint(string("drateno_string_account_verified_idcard"));
		layout.addView(idText);
		Button confirm = new Button(this);
		confirm.setText(string("drateno_string_account_verified_confirm"));
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verify();
			}
		});
		layout.addView(confirm);
		setContentView(layout);
	}

	private void verify() {
		// Both fields are trimmed first, so input of only spaces counts as empty.
		String name = nameText.getText().toString().trim();
		String idcode = idText.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			ToastUtils.showToast(this, string("drateno_string_account_verified_name_error"));
			return;
		}
		if (TextUtils.isEmpty(idcode)) {
			ToastUtils.showToast(this, string("drateno_string_account_verified_idcard_error"));
			return;
		}
		String yid = Yodo1AccountHelper.getInstance().getYid();
		// The arguments go in the order yid, id type, id number, name. The confirm button is never
		// disabled, so each tap sends another request.
		Yodo1OpsUserCenter.getInstance().userCenterVerifiedUserInfo(yid, ID_TYPE, idcode, name, new Yodo1OpsCallback() {
			@Override
			public void onResult(ResultCode resultCode, String msg) {
				if (resultCode == ResultCode.Success) {
					ToastUtils.showToast(Yodo1AccountActivity.this, string("drateno_string_account_verified_success"));
					// Only a Success code closes the screen. Failed or any other code keeps the
					// entered text so the player can try again.
					finish();
				} else {
					ToastUtils.showToast(Yodo1AccountActivity.this, string("drateno_string_account_verified_failed"));
				}
			}
		});
	}

	private String string(String name) {
		// Looks up a string resource by name through RR, using this activity as the context.
		return RR.stringTo(this, name);
	}
}
