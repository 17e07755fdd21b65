/*
 * Each getter reads one fixed key through getValue, so the online and shipped configurations use
 * the same key names.
 */
package com.drateno.android.sdk.utils;

import com.drateno.onlineconfig.Yodo1OnlineConfig;
import com.drateno.sdk.kit.Yodo1PropertiesUtils;

/**
 * SDK switches and links: the online config's value, else the shipped configuration's.
 */
public class YOnlineConfigUtils {

	public static boolean isTrunOnNameVerified() {
		// Only the exact lowercase "on" turns it on; "ON", "true" or null give false.
		return "on".equals(getValue("drateno_name_verified"));
	}

	public static String getMoreGameUrl() {
		return getValue("drateno_more_game_url");
	}

	public static String getCommunityUrl() {
		return getValue("drateno_community_url");
	}

	private static String getValue(String key) {
		return Yodo1OnlineConfig.getInstance().getConfigParam(key, Yodo1PropertiesUtils.getInstance().getBasicConfigValue(key));
	}
}
