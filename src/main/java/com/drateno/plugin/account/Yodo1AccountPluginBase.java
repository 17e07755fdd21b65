package com.drateno.plugin.account;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

/**
 * A third-party account plugin (QQ, WeChat, Sina, ...). The lifecycle hooks do nothing unless a
 * plugin needs them.
 */
public abstract class Yodo1AccountPluginBase {

	/**
	 * This hook gets the Application; the activity hooks get the activity the event happened on.
	 */
	public void onCreateApplication(Application application) {
	}

	public void onCreate(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public void onNewIntent(Activity activity, Intent intent) {
	}

	public abstract boolean hasSupport();

	/**
	 * The outcome is reported only through callback, using the states AccountPluginCallback lists.
	 */
	public abstract void login(Activity activity, boolean isChange, String extra, AccountPluginCallback callback);
}
