package com.drateno.android.ops.net;

import android.content.Context;

import com.drateno.nohttp.NoHttp;
import com.drateno.nohttp.RequestMethod;
import com.drateno.nohttp.rest.Request;
import com.drateno.nohttp.rest.Response;
import com.drateno.sdk.kit.Yodo1PropertiesUtils;

import org.json.JSONObject;

/**
 * The game's keys for the SDK's backend (user centre, activation codes) and the backend itself: its
 * base URL comes from the configuration's OPS_BASE_URL.
 */
public class Yodo1OPSBuilder {
	private static final String KEY_BASE_URL = "OPS_BASE_URL";
	private static final Yodo1OPSBuilder instance = new Yodo1OPSBuilder();

	private String gameAppKey;
	private String gameRegionCode;
	private String gamePublishChannelCode;
	private String baseUrl;

	public static Yodo1OPSBuilder getInstance() {
		return instance;
	}

	/**
	 * Must run before any post or getter. Until then the keys and baseUrl are null, and a post
	 * would go to "null" plus the path.
	 */
	public void create(Context context, String appKey, String regionCode, String publishChannelCode) {
		gameAppKey = appKey;
		gameRegionCode = regionCode;
		gamePublishChannelCode = publishChannelCode;
		// The properties must be loaded before the base URL is read from them.
		Yodo1PropertiesUtils.getInstance().initProperties(context);
		baseUrl = Yodo1PropertiesUtils.getInstance().getBasicConfigValue(KEY_BASE_URL);
	}

	public String getGameAppKey() {
		return gameAppKey;
	}

	public String getGameRegionCode() {
		return gameRegionCode;
	}

	public String getGamePublishChannelCode() {
		return gamePublishChannelCode;
	}

	/** POSTs the JSON body to the backend path; the listener gets the reply on the main thread. */
	public void post(String path, JSONObject body, final Yodo1RequestListener listener) {
		// The path is appended as is; the user-centre and activation-code paths begin with '/'.
		Request<String> request = NoHttp.createStringRequest(baseUrl + path, RequestMethod.POST);
		request.setDefineRequestBody(body.toString(), "application/json;charset=UTF-8");
		// Both ends reach the listener as one Yodo1SDKResponse, so the listener must check
		// isSuccess itself.
		Yodo1HttpManage.getInstance().connect(0, request, new HttpListener<String>() {
			@Override
			public void onSucceed(int what, Response<String> response) {
				listener.onYodo1RequestComplete(Yodo1HttpManage.getInstance().getResponseObject(what, response));
			}

			@Override
			public void onFailed(int what, Response<String> response) {
				listener.onYodo1RequestComplete(Yodo1HttpManage.getInstance().getResponseObject(what, response));
			}
		}, false);
	}
}
