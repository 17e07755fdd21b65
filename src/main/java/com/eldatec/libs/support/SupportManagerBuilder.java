package com.eldatec.libs.support;

import android.content.Context;
import android.text.TextUtils;

import com.eldatec.libs.analytics.AnalyticsManager;
import com.eldatec.libs.billing.BillingManager;
import com.eldatec.libs.core.PlayerInfo;
import com.eldatec.libs.remoteconfig.RemoteConfig;
import com.eldatec.libs.support.provider.top.DefaultSupportConfig;

public class SupportManagerBuilder {
    private AnalyticsManager analyticsManager;
    private RemoteConfig remoteConfig;
    private BillingManager billingManager;
    private SupportMetaDataProvider metaDataProvider;
    private SupportConfig supportConfig;
    private NewIssueReplyCallback issueReplyCallback;
    private PlayerInfo playerInfo;
    private Context context;

    SupportManagerBuilder(Context context) {
        // Only the application context is kept, so the builder and the manager it builds never
        // hold on to an activity.
        this.context = context.getApplicationContext();
        // A default config is created up front so the repo, proxy user and proxy key setters
        // always have an object to write into.
        this.supportConfig = new DefaultSupportConfig();
    }

    /**
     * You can provide the listener here.
     * It will be notified when the user has a new reply to an open ticket.
     */
    public SupportManagerBuilder withNewIssueReplyCallback(NewIssueReplyCallback issueReplyCallback) {
        this.issueReplyCallback = issueReplyCallback;
        return this;
    }

    /**
     * Required!! The analytics manager that will enable support to send the proper analytics.
     */
    public SupportManagerBuilder withAnalytics(AnalyticsManager analyticsManager) {
        this.analyticsManager = analyticsManager;
        return this;
    }

    /**
     * Required!! The remote config manager that provides the support configuration.
     */
    public SupportManagerBuilder withRemoteConfig(RemoteConfig remoteConfig) {
        this.remoteConfig = remoteConfig;
        return this;
    }

    /**
     * Optional. The billing manager that can check if the user is a paying user or not.
     */
    public SupportManagerBuilder withBilling(BillingManager billingManager) {
        this.billingManager = billingManager;
        return this;
    }

    /**
     * Optional. The goal of this object is to allow you to inject meta data info
     * to your tickets.
     */
    public SupportManagerBuilder withMetaDataProvider(SupportMetaDataProvider metaDataProvider) {
        this.metaDataProvider =  metaDataProvider;
        return this;
    }

    /**
     * Only pass this if you want to modify the default config here.
     * It is registered as the remote config's default value.
     */
    public SupportManagerBuilder withConfig(SupportConfig config) {
        // Replaces the whole config, so call this before withRepoName, withProxyUser or
        // withProxyKey, or their values are lost. Passing null makes those setters throw and
        // build() fail.
        this.supportConfig = config;
        return this;
    }

    /**
     * If the support config is not provided, the project must provide here the KB repo.
     */
    public SupportManagerBuilder withRepoName(String value) {
        // Writes into whichever config is current at the time of the call.
        supportConfig.setKbRepo(value);
        return this;
    }

    /**
     * Required if the support config is not provided.
     * User for the support proxy endpoint.
     */
    public SupportManagerBuilder withProxyUser(String value) {
        supportConfig.setProxyUser(value);
        return this;
    }

    /**
     * Required if the support config is not provided.
     * Key for the support proxy endpoint.
     */
    public SupportManagerBuilder withProxyKey(String value) {
        supportConfig.setProxyKey(value);
        return this;
    }

    /**
     * Required!!
     * This class will help place the proper meta data for the new tickets.
     */
    public SupportManagerBuilder withPlayerInfo(PlayerInfo playerInfo) {
        this.playerInfo = playerInfo;
        return this;
    }

    /**
     * Validates the configuration and builds the support manager.
     */
    public SupportManager build() {
        if (analyticsManager == null) {
            throw new IllegalStateException("AnalyticsManager is required. Please call withAnalytics() before build().");
        }

        if (remoteConfig == null) {
            throw new IllegalStateException("RemoteConfig is required. Please call withRemoteConfig() before build().");
        }

        // Only reachable when withConfig(null) was called, since the constructor always sets a
        // default.
        if (supportConfig == null) {
            throw new IllegalStateException("SupportConfig is required. Please call withConfig() before build().");
        }

        if (playerInfo == null) {
            throw new IllegalStateException("PlayerInfo is required. Please call withPlayerInfo() before build().");
        }

        // An empty string fails these checks just like null.
        if (TextUtils.isEmpty(supportConfig.getKbRepo())) {
            throw new IllegalStateException("Repository name is required. Please call withRepoName() before build().");
        }

        if (TextUtils.isEmpty(supportConfig.getProxyUser())) {
            throw new IllegalStateException("Proxy user is required. Please call withProxyUser() before build().");
        }

        if (TextUtils.isEmpty(supportConfig.getProxyKey())) {
            throw new IllegalStateException("Proxy key is required. Please call withProxyKey() before build().");
        }

        // A default that is already registered wins over this builder's config, so a second
        // build() does not overwrite the first one's default.
        if (!remoteConfig.hasDefaultValue(SupportConfig.REMOTE_CONFIG_TAG)) {
            remoteConfig.defineDefaultValue(SupportConfig.REMOTE_CONFIG_TAG, supportConfig);
        }

        // The support config is not passed in directly; the manager gets it through the remote
        // config default registered above.
        return new SupportManager(context,
                analyticsManager,
                remoteConfig,
                billingManager,
                metaDataProvider,
                playerInfo,
                issueReplyCallback
        );
    }

    /**
     * The method "onFoundTicketsWithUnseenUpdates" will be called once the support configuration
     * is ready and the ticket updates were checked.
     */
    public interface NewIssueReplyCallback {
        /**
         * "totalTicketsWithUpdate" is the number of tickets the user submitted that have unseen updates.
         */
        void onFoundTicketsWithUnseenUpdates(int totalTicketsWithUpdate);
    }
}
