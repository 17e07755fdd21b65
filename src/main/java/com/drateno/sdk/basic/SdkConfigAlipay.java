/*
 * Holds the Alipay channel code and a settable SDK version string that ChannelAdapterALIPAY reads.
 */
package com.drateno.sdk.basic;

public class SdkConfigAlipay {
    /**
     * SDK版本号
     */
    public static String SDK_Version = "";
	/**
	 * 统一渠道号
	 */
	public static final String CHANNEL_CODE = "ALIPAY";

}
