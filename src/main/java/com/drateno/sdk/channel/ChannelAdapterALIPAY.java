/*
 * Describes the Alipay channel to the adapter framework: its code, its SDK version and the basic
 * and pay adapter classes to use. The version comes from the mutable SdkConfigAlipay.SDK_Version,
 * so it is whatever value is set there when asked.
 */
package com.drateno.sdk.channel;

import com.drateno.sdk.adapter.ChannelAdapterBase;
import com.drateno.sdk.basic.BasicAdapterAlipay;
import com.drateno.sdk.basic.SdkConfigAlipay;
import com.drateno.sdk.pay.PayAdapterAlipay;

public class ChannelAdapterALIPAY extends ChannelAdapterBase {
    @Override
    public String getChannelCode() {
        return SdkConfigAlipay.CHANNEL_CODE;
    }

    @Override
    public String getSDKVersion() {
        return SdkConfigAlipay.SDK_Version;
    }

    @Override
    public Class<?> getBasicAdapterClass() {
        return BasicAdapterAlipay.class;
    }

    @Override
    public Class<?> getPayAdapterClass() {
        return PayAdapterAlipay.class;
    }
}
