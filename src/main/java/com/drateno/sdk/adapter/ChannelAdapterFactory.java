package com.drateno.sdk.adapter;

import android.content.Context;

import com.drateno.sdk.kit.YLog;
import com.drateno.sdk.kit.Yodo1SdkUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Finds the channel modules in the build. A module for channel CODE is the class
 * com.drateno.sdk.channel.ChannelAdapter&lt;CODE&gt;; the pay channels ALIPAY and WECHAT and the
 * configured channel are looked for, and a code whose class is absent is simply not registered.
 */
public class ChannelAdapterFactory {

	private static final String CLASS_PREFIX = "com.drateno.sdk.channel.ChannelAdapter";
	private static final String[] PAY_CHANNEL_CODES = {"ALIPAY", "WECHAT"};
	/**
	 * Created eagerly when the class loads, so there is a single instance with no lazy check.
	 */
	private static final ChannelAdapterFactory instance = new ChannelAdapterFactory();

	private final Map<String, ChannelAdapterBase> adapters = new LinkedHashMap<>();
	private boolean initialized = false;

	public static ChannelAdapterFactory getInstance() {
		return instance;
	}

	/**
	 * Registers the modules once; later calls keep the adapters created first.
	 */
	public synchronized void initChannelAdapters(Context context) {
		if (initialized) {
			return;
		}
		// The flag is set before registering, so a later call never retries, even if a module
		// failed to load.
		initialized = true;
		for (String code : PAY_CHANNEL_CODES) {
			register(code);
		}
		// The configured channel goes last, after the pay channels in map order. If its code is
		// already registered, it is skipped.
		register(Yodo1SdkUtils.getChannelCode(context));
	}

	private void register(String code) {
		if (code == null || code.isEmpty() || adapters.containsKey(code)) {
			return;
		}
		try {
			ChannelAdapterBase adapter = (ChannelAdapterBase) Class.forName(CLASS_PREFIX + code).newInstance();
			// The adapter is stored under its own getChannelCode(). That must equal the lookup
			// code, or the containsKey check and getChannelAdapter miss it.
			adapters.put(adapter.getChannelCode(), adapter);
			YLog.i("ChannelAdapterFactory, registered channel " + code);
		} catch (ClassNotFoundException e) {
			YLog.i("ChannelAdapterFactory, channel " + code + " is not in the build");
		} catch (Exception e) {
			YLog.e("ChannelAdapterFactory, channel " + code + " cannot be created", e);
		}
	}

	public synchronized Map<String, ChannelAdapterBase> getAllChannelAdapter() {
		// Returns a copy in registration order; changes to the copy never reach the factory.
		return new LinkedHashMap<>(adapters);
	}

	/**
	 * The module for the code, or null when that channel is not in the build.
	 */
	public synchronized ChannelAdapterBase getChannelAdapter(String code) {
		return adapters.get(code);
	}
}
