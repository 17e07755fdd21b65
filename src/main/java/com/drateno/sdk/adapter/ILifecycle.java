/*
 * Lists the application and activity callbacks a host forwards to the SDK core. Each activity
 * method receives the activity the event belongs to. The application pair begins with
 * attachBaseContextApplication, which receives the base context before onCreateApplication runs.
 */
package com.drateno.sdk.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

/**
 * Application and activity lifecycle hooks that the SDK core receives from the host.
 */
public interface ILifecycle {

	void attachBaseContextApplication(Application application, Context base);

	void onCreateApplication(Application application);

	void onCreate(Activity activity);

	void onStart(Activity activity);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void onRestart(Activity activity);

	void onStop(Activity activity);

	void onDestroy(Activity activity);

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	void onNewIntent(Activity activity, Intent intent);

	void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
