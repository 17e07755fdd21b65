package com.drateno.android.sdk.view;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The loading dialog shown while an order is being made. Call on the UI thread.
 */
public class UIUtils {
	/**
	 * At most one dialog is tracked; it keeps a reference to the activity that showed it.
	 */
	private static ProgressDialog loadingDialog;

	public static void showLoadingDialog(Activity activity) {
		// Dismisses any earlier dialog first, so repeated calls never stack dialogs.
		hideLoadingDialog(activity);
		loadingDialog = new ProgressDialog(activity);
		loadingDialog.setMessage("Loading...");
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}

	public static void hideLoadingDialog(Activity activity) {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		}
	}
}
