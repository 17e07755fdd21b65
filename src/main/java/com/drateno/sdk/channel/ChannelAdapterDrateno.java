package com.drateno.sdk.channel;

import com.drateno.sdk.adapter.ChannelAdapterBase;

/**
 * The built-in channel "Drateno" (the configured CHANNEL_CODE): it has no channel SDK, so its
 * account adapter falls back to device login and its pay adapter supports nothing; purchases go
 * through the pay channels and the SDK's own cashier.
 */
public class ChannelAdapterDrateno extends ChannelAdapterBase {

	@Override
	public String getChannelCode() {
		// The class comment ties this to the configured CHANNEL_CODE, so a change here must be
		// matched there.
		return "Drateno";
	}
}
