package com.drateno.sdk.basic;

import android.app.Application;

import com.drateno.sdk.adapter.function.BasicAdapterBase;
import com.drateno.sdk.kit.Yodo1PropertiesUtils;

/**
 * Lifecycle adapter of the WeChat channel: loads the WeChat Pay settings from the basic
 * configuration when the application starts.
 */
public class BasicAdapterWechat extends BasicAdapterBase {

	@Override
	public void onCreateApplication(Application application) {
		Yodo1PropertiesUtils properties = Yodo1PropertiesUtils.getInstance();
		// This must come first, because getBasicConfigValue returns null until the file is loaded.
		properties.initProperties(application);
		// A key missing from the configuration leaves its static field null.
		SdkConfigWechat.APP_ID = properties.getBasicConfigValue(SdkConfigWechat.KEY_WECHAT_APP_ID);
		SdkConfigWechat.MCH_ID = properties.getBasicConfigValue(SdkConfigWechat.KEY_WECHAT_MCH_ID);
		SdkConfigWechat.API_KEY = properties.getBasicConfigValue(SdkConfigWechat.KEY_WECHAT_API_KEY);
		SdkConfigWechat.SDK_CHANNEL_CODE = properties.getBasicConfigValue(SdkConfigWechat.CONFIG_KEY_SDK_CHANNEL_CODE_PUBLISH);
	}
}
