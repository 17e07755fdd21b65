package com.eldatec.libs.support;

import android.app.Activity;

/**
 * A help desk behind the support manager: shows the help screens and follows config changes.
 */
public interface SupportProvider
{
	void showHelp(Activity currentActivity, String source);

	void onConfigReady(SupportConfig config);

	/**
	 * Drops the data the provider has cached locally.
	 */
	void clearCachedData();
}
