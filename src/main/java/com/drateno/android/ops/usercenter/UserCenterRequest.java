package com.drateno.android.ops.usercenter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user-centre request: its fields as the JSON body sent, with the game's keys most requests carry.
 */
abstract class UserCenterRequest {
	/**
	 * toJson returns this same object, not a copy, so a reused request keeps the fields set
	 * earlier.
	 */
	private final JSONObject json = new JSONObject();

	/** A null value leaves the field out. */
	void put(String key, String value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			// The keys are non-null constants, so this is not expected; it reaches the caller
			// unchecked, with the key.
			throw new IllegalArgumentException(key, e);
		}
	}

	JSONObject toJson() {
		return json;
	}

	public void setGameAppkey(String gameAppkey) {
		put("game_appkey", gameAppkey);
	}

	public void setChannelCode(String channelCode) {
		put("channel_code", channelCode);
	}

	public void setRegionCode(String regionCode) {
		put("region_code", regionCode);
	}
}
