package com.drateno.android.sdk;

import android.app.Activity;
import android.app.Application;

import com.drateno.sdk.kit.YLog;
import com.drateno.sdk.kit.Yodo1SdkUtils;

/**
 * What the SDK knows of the game: the application, the current activity, the game's app key and
 * region, and the channel codes of the configuration.
 */
public class Yodo1Builder {
	private static final Yodo1Builder instance = new Yodo1Builder();

	private Application application;
	/**
	 * Holds a strong reference to the activity until it is destroyed or replaced.
	 */
	private Activity activity;
	private String gameAppkey;
	private String regionCode;

	public static Yodo1Builder getInstance() {
		return instance;
	}

	public void setApplication(Application application) {
		this.application = application;
	}

	public void create(Application application) {
		setApplication(application);
		// Channel codes are read from the application each time, so they need setApplication
		// first; before that, Yodo1SdkUtils is given a null application.
		YLog.d("Yodo1Builder, channel: " + getChannelCode() + ", publish channel: " + getPublishChannelCode());
	}

	/** The configured channel, the same value as Yodo1SdkUtils.getChannelCode. */
	public String getChannelCode() {
		return Yodo1SdkUtils.getChannelCode(application);
	}

	public String getPublishChannelCode() {
		return Yodo1SdkUtils.getPublishCode(application);
	}

	public String getGameAppkey() {
		return gameAppkey;
	}

	public void setGameAppkey(String gameAppkey) {
		this.gameAppkey = gameAppkey;
	}

	public String getRegionCode() {
		return regionCode;
	}

	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}

	/** The current activity, or null when none is alive. */
	public Activity getActivity() {
		return activity;
	}

	public void onCreateActivity(Activity activity) {
		this.activity = activity;
	}

	public void onResumeActivity(Activity activity) {
		// Resume also sets it, so an activity coming back to the front becomes current again.
		this.activity = activity;
	}

	public void onDestroyActivity(Activity activity) {
		// Clears only when the destroyed activity is the current one. A newer activity set by its
		// own create or resume must not be lost.
		if (this.activity == activity) {
			this.activity = null;
		}
	}
}
