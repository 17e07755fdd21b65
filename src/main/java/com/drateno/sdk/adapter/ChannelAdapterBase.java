package com.drateno.sdk.adapter;

import com.drateno.sdk.adapter.function.AccountAdapterBase;
import com.drateno.sdk.adapter.function.BasicAdapterBase;
import com.drateno.sdk.adapter.function.PayAdapterBase;
import com.drateno.sdk.kit.YLog;

/**
 * Describes one channel module: its code, version and the classes of its basic, pay and account
 * adapters. The adapters are created on first use and kept; a channel that names no class (or one
 * that cannot be created) gets a default that supports nothing, so the getters never return null.
 */
public abstract class ChannelAdapterBase {

	private BasicAdapterBase basicAdapter;
	private PayAdapterBase payAdapter;
	private AccountAdapterBase accountAdapter;

	public abstract String getChannelCode();

	public String getSDKVersion() {
		// "" means the channel reports no version.
		return "";
	}

	public Class<?> getBasicAdapterClass() {
		return null;
	}

	public Class<?> getPayAdapterClass() {
		return null;
	}

	public Class<?> getAccountAdapterClass() {
		return null;
	}

	/**
	 * Synchronized, so concurrent first calls create only one adapter.
	 */
	public synchronized BasicAdapterBase getBasicAdapter() {
		if (basicAdapter == null) {
			basicAdapter = create(getBasicAdapterClass(), BasicAdapterBase.class);
		}
		return basicAdapter;
	}

	public synchronized PayAdapterBase getPayAdapter() {
		if (payAdapter == null) {
			payAdapter = create(getPayAdapterClass(), PayAdapterBase.class);
		}
		return payAdapter;
	}

	public synchronized AccountAdapterBase getAccountAdapter() {
		if (accountAdapter == null) {
			accountAdapter = create(getAccountAdapterClass(), AccountAdapterBase.class);
		}
		return accountAdapter;
	}

	/**
	 * clazz is either null or the class the channel names; base is the default used in its place.
	 */
	private <T> T create(Class<?> clazz, Class<T> base) {
		try {
			// A class that does not extend base is ignored without a log entry, and the default is
			// used.
			if (clazz != null && base.isAssignableFrom(clazz)) {
				return base.cast(clazz.newInstance());
			}
		} catch (Exception e) {
			YLog.e("ChannelAdapterBase, " + getChannelCode() + " cannot create " + clazz.getName(), e);
		}
		try {
			// The base classes need a public no-argument constructor. If even that fails, an
			// IllegalStateException is thrown, never null.
			return base.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
