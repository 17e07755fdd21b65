/*
 * Wires the support feature to its collaborators and keeps the one live instance in a static field
 * for getInstance. Construction goes through the builder that init returns. The constructor loads
 * the stored config, creates the TopSupportProvider, publishes the instance, registers a
 * remote-config listener and starts the refresh. Every listener outcome (finished, failed or
 * unnecessary) re-reads the config and routes it through setConfig, which hands it to the provider
 * and then clears its change flags.
 */
package com.eldatec.libs.support;

import android.app.Activity;
import android.content.Context;

import com.melnerix.helpstack.logic.TFGTicketUpdateStatus;
import com.eldatec.libs.analytics.AnalyticsManager;
import com.eldatec.libs.billing.BillingManager;
import com.eldatec.libs.core.Logger;
import com.eldatec.libs.core.PlayerInfo;
import com.eldatec.libs.remoteconfig.RemoteConfig;
import com.eldatec.libs.remoteconfig.UpdateListener;
import com.eldatec.libs.support.provider.top.TopSupportProvider;

public class SupportManager
{
	private SupportConfig config;

	private final Context context;
	private final AnalyticsManager analyticsManager;
	private final RemoteConfig remoteConfig;
	private final BillingManager billingManager;
	private final SupportMetaDataProvider metaDataProvider;
	private final SupportProvider provider;

	private static SupportManager instance;

	/**
	 * Package-private, so instances come from SupportManagerBuilder; provider is assigned before
	 * the listener is registered because any callback calls setConfig, which dereferences
	 * provider.
	 */
	SupportManager(Context context, AnalyticsManager analyticsManager, RemoteConfig remoteConfig, BillingManager billingManager,
				   SupportMetaDataProvider metaDataProvider, PlayerInfo playerInfo, SupportManagerBuilder.NewIssueReplyCallback issueReplyCallback)
	{
		this.context = context;
		this.analyticsManager = analyticsManager;
		this.billingManager = billingManager;
		this.metaDataProvider = metaDataProvider;
		this.remoteConfig = remoteConfig;

		// This initial config is not passed to provider.onConfigReady here; that first happens
		// when a listener callback runs setConfig.
		config = remoteConfig.getData(SupportConfig.REMOTE_CONFIG_TAG);

		provider = new TopSupportProvider(this, playerInfo, issueReplyCallback);

		TFGTicketUpdateStatus.init(context);

		Logger.log(this, "Initializing support manager");

		// From here getInstance succeeds; constructing again replaces the stored instance.
		instance = this;

		remoteConfig.registerListener(new RemoteConfigUpdateListener());
		remoteConfig.onStart();
	}

	public void showHelp(Activity parentActivity, String screenName)
	{
		Logger.log(this, "Show help requested at " + screenName);
		provider.showHelp(parentActivity, screenName);
	}

	public Context getContext()
	{
		return context;
	}

	public AnalyticsManager getAnalyticsManager()
	{
		return analyticsManager;
	}

	public SupportConfig getConfig()
	{
		return config;
	}

	/**
	 * config must be non-null, since clearChangedFlags is called on it.
	 */
	public void setConfig(SupportConfig config)
	{
		Logger.log(this, "Updating module configuration: %s", config);
		this.config = config;
		// Runs before the flags are cleared, so the provider can still read isKbConfigChanged
		// inside onConfigReady.
		provider.onConfigReady(config);
		config.clearChangedFlags();
	}

	public SupportMetaDataProvider getMetaDataProvider()
	{
		return metaDataProvider;
	}

	public BillingManager getBillingManager()
	{
		return billingManager;
	}

	public void clearCachedData()
	{
		Logger.log(this, "Clearing cached help data");
		provider.clearCachedData();
	}

	/**
	 * A repeated call is only logged, not refused; each call returns a fresh builder.
	 */
	public static SupportManagerBuilder init(Context context)
	{
		if (instance != null)
		{
			Logger.log(null, "SupportManager.init is being called more than once.");
		}
		return new SupportManagerBuilder(context);
	}

	public static SupportManager getInstance()
	{
		// Throws IllegalStateException until a constructor has reached its instance assignment.
		if (instance == null)
		{
			throw new IllegalStateException("You must init the support manager module before calling this method. Start by calling SupportManager.init(context).");
		}
		else
		{
			return instance;
		}
	}

	/**
	 * Inner, non-static class, so it uses the outer remoteConfig and setConfig directly.
	 */
	private class RemoteConfigUpdateListener implements UpdateListener
	{
		@Override public void onUpdateStarted()
		{
			Logger.log(this, "Remote config verification started");
		}

		@Override public void onUpdateFinished()
		{
			Logger.log(this, "Remote config updated successfully");
			retrieveConfig();
		}

		/**
		 * Failure still re-reads, so the provider receives whatever data RemoteConfig already
		 * holds.
		 */
		@Override public void onUpdateFailed()
		{
			Logger.log(this, "Remote config failed to update");
			retrieveConfig();
		}

		@Override public void onUpdateUnnecessary()
		{
			Logger.log(this, "Remote config update unnecessary");
			retrieveConfig();
		}

		private void retrieveConfig()
		{
			setConfig(remoteConfig.getData(SupportConfig.REMOTE_CONFIG_TAG));
		}
	}
}
