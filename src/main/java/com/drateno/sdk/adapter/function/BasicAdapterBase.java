/*
 * Default base a channel extends to react to lifecycle events: application-level hooks take the
 * Application, and the splash and activity hooks take the Activity involved. A channel overrides
 * only the hooks it needs and inherits the empty rest.
 */
package com.drateno.sdk.adapter.function;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * Lifecycle hooks a channel module receives. Every hook does nothing unless a channel overrides it.
 */
public class BasicAdapterBase {

	public void attachBaseContextApplication(Application application, Context base) {
	}

	public void onCreateApplication(Application application) {
	}

	public void onLowMemoryApplication(Application application) {
	}

	public void onTrimMemoryApplication(Application application, int level) {
	}

	public void onConfigurationChanged(Application application, Configuration newConfig) {
	}

	/**
	 * The splash hooks are separate from the activity hooks below, so a channel can tell the
	 * splash screen apart from its other activities.
	 */
	public void splashOnCreate(Activity activity) {
	}

	public void splashOnNewIntent(Activity activity, Intent intent) {
	}

	public void onCreate(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void onBackPressed(Activity activity) {
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public void onNewIntent(Activity activity, Intent intent) {
	}
}
