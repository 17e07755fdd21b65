/*
 * Checks an activation code with the server for the builder's channel and turns the JSON reply
 * into a single callback call. On success it extracts a reward object and a comment; on failure it
 * extracts an error code and message, using -1 and null when the reply is missing or not JSON. The
 * callback is invoked exactly once per server reply.
 */
package com.drateno.android.sdk.open;

import com.drateno.android.ops.activationcode.Yodo1VerifyHelper;
import com.drateno.android.ops.utils.Yodo1OpsCallback;
import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.callback.Yodo1VerifyCodeCallback;
import com.drateno.sdk.adapter.callback.Yodo1ResultCallback;
import com.drateno.sdk.kit.YLog;

import org.json.JSONException;
import org.json.JSONObject;

public class Yodo1Verify {

    public static void verifyActivationcode(String code, Yodo1VerifyCodeCallback callback) {

        YLog.i("call Yodo1Verify VerifyActivationcode ...");
        String code_channel = Yodo1Builder.getInstance().getChannelCode();
        Yodo1VerifyHelper.getInstance().VerifyActivationcode(code_channel, code, new Yodo1OpsCallback() {
            @Override
            public void onResult(Yodo1OpsCallback.ResultCode resultCode, String message) {
                // Success is reported even if the reply cannot be parsed, with reward null and
                // comment empty in that case.
                if (resultCode == Yodo1OpsCallback.ResultCode.Success) {//success
                    JSONObject reward = null;
                    String comment = "";
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        // Parsed in order, so a reply with a reward but no comment keeps the
                        // reward and leaves comment empty.
                        reward = jsonObject.getJSONObject("reward");
                        comment = jsonObject.getString("comment");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onResult(Yodo1ResultCallback.ResultCode.Success, 0, "success", reward, comment);
                } else {//failed
                    JSONObject jsonObject = null;
                    if (message != null) {
                        try {
                            jsonObject = new JSONObject(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Stays -1 only when the message is null or invalid JSON; valid JSON without
                    // error_code yields 0 from optInt.
                    int errorCode = -1;
                    String errorMsg = null;
                    if (jsonObject != null) {
                        errorCode = jsonObject.optInt("error_code");
                        errorMsg = jsonObject.optString("error");
                    }
                    YLog.i("verifyActivationcode callback, resultCode = " + resultCode + ", errorCode = " + errorCode + ", errorMsg = " + errorMsg);
                    // Failures always pass a null reward and an empty comment.
                    callback.onResult(Yodo1ResultCallback.ResultCode.Failed, errorCode, errorMsg, null, "");
                }
            }
        });
    }
}
