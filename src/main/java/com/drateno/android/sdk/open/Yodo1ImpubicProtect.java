package com.drateno.android.sdk.open;

import com.drateno.android.sdk.helper.Yodo1ImpubicProtectHelper;

/**
 * Play-time protection for minors: started with the app key at SDK init.
 */
public class Yodo1ImpubicProtect {

	public static void init(String appKey) {
		// Starts the count; pauseGame does nothing before this.
		Yodo1ImpubicProtectHelper.getInstance().init(appKey);
	}
}
