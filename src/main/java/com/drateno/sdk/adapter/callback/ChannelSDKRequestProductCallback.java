package com.drateno.sdk.adapter.callback;

import com.drateno.sdk.adapter.entity.ChannelPayInfo;

import java.util.List;

/**
 * Products (or orders) a channel reports; status 1 is success.
 */
public interface ChannelSDKRequestProductCallback {
	/**
	 * Treat any status other than 1 as failure.
	 */
	void onResult(int status, List<ChannelPayInfo> products);
}
