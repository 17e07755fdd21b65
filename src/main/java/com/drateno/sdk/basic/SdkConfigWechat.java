/*
 * Shared WeChat settings: each KEY_ field names a basic-config entry, and the field after it holds
 * the value read at runtime, as AppRegister does for APP_ID; PayAdapterWechat reads these values
 * to build and sign requests.
 */
package com.drateno.sdk.basic;

public class SdkConfigWechat {
	
	/**
	 * 统一渠道号
	 */
	public static final String CHANNEL_CODE = "WECHAT";

	/**
	 * 微信APP_ID
	 */
	public static String KEY_WECHAT_APP_ID = "wechat_appid";
	public static String APP_ID = "";
	/**
	 * 微信跟对应apps appid关联的商户id
	 */
	public static String KEY_WECHAT_MCH_ID = "wechat_mchid";
	public static String MCH_ID = "";

	/**
	 * 微信api密钥
	 */
	public static String KEY_WECHAT_API_KEY = "wechat_apikey";
	public static String API_KEY = "";

	/**
	 * 微信自定义渠道号
	 */
	public static String CONFIG_KEY_SDK_CHANNEL_CODE_PUBLISH = "CHANNEL_CODE_PUBLISH";
	public static String SDK_CHANNEL_CODE = "";
}
