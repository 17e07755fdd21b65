/*
 * Forwards each Application callback to Yodo1CoreHelper, passing this application and the same
 * arguments.
 */
package com.drateno.android.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.drateno.android.sdk.helper.Yodo1CoreHelper;

/**
 * The app's Application: hands the application hooks to Yodo1CoreHelper.
 */
public class Yodo1Application extends Application {

	@Override
	protected void attachBaseContext(Context base) {
		// super runs first, so the base context is attached before the helper receives it.
		super.attachBaseContext(base);
		Yodo1CoreHelper.getInstance().attachBaseContextApplication(this, base);
	}

	@Override
	public void onCreate() {
		// Every override here calls super before the helper, so the platform's own handling is
		// done before the SDK sees the event.
		super.onCreate();
		Yodo1CoreHelper.getInstance().onCreateApplication(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Yodo1CoreHelper.getInstance().onLowMemoryApplication(this);
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		Yodo1CoreHelper.getInstance().onTrimMemoryApplication(this, level);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Yodo1CoreHelper.getInstance().onConfigurationChanged(this, newConfig);
	}
}
