package com.drateno.android.sdk.callback;

import com.drateno.sdk.adapter.callback.Yodo1ResultCallback;

import org.json.JSONObject;

/**
 * The result of redeeming an activation code: the reward and its description on success, the
 * server's error code and message on failure.
 */
public interface Yodo1VerifyCodeCallback {
	void onResult(Yodo1ResultCallback.ResultCode resultCode, int errorCode, String errorMsg, JSONObject reward,
			String rewardDes);
}
