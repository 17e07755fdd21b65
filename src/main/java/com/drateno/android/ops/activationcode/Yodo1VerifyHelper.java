package com.drateno.android.ops.activationcode;

import com.drateno.android.ops.net.Yodo1OPSBuilder;
import com.drateno.android.ops.net.Yodo1RequestListener;
import com.drateno.android.ops.net.Yodo1SDKResponse;
import com.drateno.android.ops.utils.Yodo1OpsCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Redeems an activation (gift) code with the backend, which decides and names the reward.
 */
public class Yodo1VerifyHelper {
	private static final Yodo1VerifyHelper instance = new Yodo1VerifyHelper();

	public static Yodo1VerifyHelper getInstance() {
		return instance;
	}

	/** The callback gets the reply body: reward and comment, or error_code and error. */
	public void VerifyActivationcode(String channelCode, String code, final Yodo1OpsCallback callback) {
		JSONObject body = new JSONObject();
		try {
			// The key is null until Yodo1OPSBuilder.create has run, and JSONObject leaves out a
			// key whose value is null.
			body.put("game_appkey", Yodo1OPSBuilder.getInstance().getGameAppKey());
			body.put("channel_code", channelCode);
			body.put("code", code);
		} catch (JSONException e) {
			// Keys are constants and the values are strings, so this is not expected; it reaches
			// the caller unchecked.
			throw new IllegalArgumentException(e);
		}
		Yodo1OPSBuilder.getInstance().post("/activationcode/verify", body, new Yodo1RequestListener() {
			@Override
			public void onYodo1RequestComplete(Yodo1SDKResponse response) {
				// Failed covers both a server error and no reply at all, and in the second case
				// the body is null.
				callback.onResult(response.isSuccess() ? Yodo1OpsCallback.ResultCode.Success
						: Yodo1OpsCallback.ResultCode.Failed, response.getResponseString());
			}
		});
	}
}
