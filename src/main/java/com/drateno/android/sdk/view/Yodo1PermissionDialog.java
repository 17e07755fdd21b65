package com.drateno.android.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.drateno.sdk.adapter.callback.ChannelSDKCallback;
import com.drateno.sdk.kit.RR;

/**
 * Explains why the game needs its permissions; the button hands on to the callback, which asks
 * for them.
 */
public class Yodo1PermissionDialog {

	/**
	 * The dialog is not cancelable, so the button is the only way out, and it always reports
	 * status 1.
	 */
	public static void show(Activity activity, final ChannelSDKCallback callback) {
		new AlertDialog.Builder(activity)
				.setMessage(RR.stringTo(activity, "drateno_string_permisson_hint"))
				.setPositiveButton(RR.stringTo(activity, "drateno_string_ok"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Success with error 0 and empty params; the callback then makes the
						// actual permission request.
						callback.onResult(1, 0, "");
					}
				})
				.setCancelable(false)
				.show();
	}
}
