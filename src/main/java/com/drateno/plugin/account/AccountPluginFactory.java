package com.drateno.plugin.account;

import android.app.Application;

import com.drateno.sdk.kit.YLog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registry of the account plugins, keyed by code ("QQ", "WECHAT", "SINA", ...). A plugin is the
 * class com.drateno.plugin.account.AccountPlugin<CODE>; this build ships none, so the map stays
 * empty.
 */
public class AccountPluginFactory {
	private static final String[] CODES = {"QQ", "WECHAT", "SINA"};
	private static AccountPluginFactory instance;
	private final Map<String, Yodo1AccountPluginBase> plugins = new LinkedHashMap<>();

	/**
	 * The instance is created on the first call and reused after that.
	 */
	public static AccountPluginFactory getInstance() {
		if (instance == null) {
			instance = new AccountPluginFactory();
		}
		return instance;
	}

	public void initAccountPlugin(Application application) {
		for (String code : CODES) {
			// Plugins already loaded are kept, so calling this again only retries the codes that
			// are missing.
			if (plugins.containsKey(code)) {
				continue;
			}
			try {
				// The class is found by name, e.g. "QQ" gives AccountPluginQQ, and needs a public
				// no-argument constructor.
				plugins.put(code, (Yodo1AccountPluginBase) Class.forName("com.drateno.plugin.account.AccountPlugin" + code).newInstance());
			} catch (Exception e) {
				YLog.d("AccountPluginFactory, no plugin " + code);
			}
		}
	}

	public Map<String, Yodo1AccountPluginBase> getAllPlugins() {
		// Returns the live map, not a copy, so caller changes alter the registry.
		return plugins;
	}

	public Yodo1AccountPluginBase getPlugin(String code) {
		return plugins.get(code);
	}
}
