/*
 * Keeps a lazily created singleton whose lifecycle hooks are all empty, so callers can forward
 * activity and application events to it with no effect.
 */
package com.drateno.android.sdk.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

/**
 * Social sharing: this build ships no share SDK, so the lifecycle hooks do nothing.
 */
public class Yodo1ShareHelper {
	private static Yodo1ShareHelper instance;

	/**
	 * Created on first call; the class holds no state, so which instance a caller gets does not
	 * matter.
	 */
	public static Yodo1ShareHelper getInstance() {
		if (instance == null) {
			instance = new Yodo1ShareHelper();
		}
		return instance;
	}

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
}
