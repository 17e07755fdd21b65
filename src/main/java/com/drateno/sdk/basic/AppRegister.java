/*
 * Registers the app with WeChat through one shared IWXAPI. The broadcast receiver loads the app id
 * from basic config into SdkConfigWechat.APP_ID and replaces the instance, while init creates one
 * only if none exists yet.
 */
package com.drateno.sdk.basic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.drateno.sdk.kit.Yodo1PropertiesUtils;

public class AppRegister extends BroadcastReceiver {
	private static IWXAPI wxapi;
	@Override
	public void onReceive(Context context, Intent intent) {	
		SdkConfigWechat.APP_ID = Yodo1PropertiesUtils.getInstance().getBasicConfigValue(SdkConfigWechat.KEY_WECHAT_APP_ID);
		// 将该app注册到微信
		wxapi = WXAPIFactory.createWXAPI(context, null);
        wxapi.registerApp(SdkConfigWechat.APP_ID);
	}
	
	public static IWXAPI init(Context activity){
		// Lazy creation uses whatever SdkConfigWechat.APP_ID holds at this moment, so the id
		// should already be loaded.
		if(wxapi == null){
			// 将该app注册到微信
			wxapi = WXAPIFactory.createWXAPI(activity, SdkConfigWechat.APP_ID, true);
	        wxapi.registerApp(SdkConfigWechat.APP_ID);
		}
		return wxapi;
	}
}
