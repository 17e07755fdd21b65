/*
 * Describes the WeChat channel to the adapter framework, returning its channel code from
 * SdkConfigWechat, a fixed SDK version string, and BasicAdapterWechat and PayAdapterWechat as the
 * classes to load.
 */
package com.drateno.sdk.channel;

import com.drateno.sdk.adapter.ChannelAdapterBase;
import com.drateno.sdk.basic.BasicAdapterWechat;
import com.drateno.sdk.basic.SdkConfigWechat;
import com.drateno.sdk.pay.PayAdapterWechat;

public class ChannelAdapterWECHAT extends ChannelAdapterBase {

    @Override
    public String getChannelCode() {
        return SdkConfigWechat.CHANNEL_CODE;
    }

	@Override
	public String getSDKVersion() {
		return "1.0.3";
	}
	
	/**
	 * 获取对应渠道基础适配器的 Class 对象
	 * @return 渠道的基础适配器的 Class 对象
	 */
	@Override
	public Class<?> getBasicAdapterClass() {
		return BasicAdapterWechat.class;
	}

    @Override
    public Class<?> getPayAdapterClass() {
        return PayAdapterWechat.class;
    }
}
