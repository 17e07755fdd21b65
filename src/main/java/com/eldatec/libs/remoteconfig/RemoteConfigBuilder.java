/*
 * Collects RemoteConfig settings, with passive mode and debug off and no listener unless set, and
 * creates the instance on build. build requires an analytics manager, while the RemoteConfig
 * itself receives the context, interval and passive flag, then the debug flag and listener.
 */
package com.eldatec.libs.remoteconfig;

import android.content.Context;

import com.eldatec.libs.analytics.AnalyticsManager;

import java.util.concurrent.TimeUnit;

public class RemoteConfigBuilder {
    private final Context context;
    private long updateIntervalMillis;
    private AnalyticsManager analyticsManager;
    private boolean passiveMode;
    private boolean debug;
    private UpdateListener listener;

    public RemoteConfigBuilder(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context can't be null");
        }
        this.context = context;

        // 2 hours by default
        updateIntervalMillis = TimeUnit.HOURS.toMillis(2);
    }

    public RemoteConfigBuilder withUpdateInterval(long updateIntervalMillis) {
        // Values of 0 or less are rejected, matching the RemoteConfig constructor's own check.
        if (updateIntervalMillis < 1) {
            throw new IllegalArgumentException("Update interval can't be smaller than 1");
        }
        this.updateIntervalMillis = updateIntervalMillis;
        return this;
    }

    public RemoteConfigBuilder withUpdateListener(UpdateListener listener) {
        this.listener = listener;
        return this;
    }

    public RemoteConfigBuilder withAnalyticsManager(AnalyticsManager manager) {
        this.analyticsManager = manager;
        return this;
    }

    public RemoteConfigBuilder withPassiveMode(boolean passiveMode) {
        // Set explicitly here, independent of whether an analytics manager is given.
        this.passiveMode = passiveMode;
        return this;
    }

    public RemoteConfigBuilder withDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public RemoteConfig build() {
        if (analyticsManager == null) {
            throw new IllegalArgumentException("Analytics manager can't be null");
        }

        RemoteConfig remoteConfig = new RemoteConfig(context, updateIntervalMillis, passiveMode);
        remoteConfig.setDebug(debug);
        if (listener != null) {
            // Registered before returning, so it receives events from the first onStart.
            remoteConfig.registerListener(listener);
        }
        return remoteConfig;
    }
}
