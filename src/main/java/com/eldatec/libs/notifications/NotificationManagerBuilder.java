/*
 * Collects the dependencies for NotificationManager and checks them before construction. The
 * checks stop a manager from being built without analytics, remote config or a default config.
 * When the default config enables remote push, the GCM project number, app name and user id must
 * also be set. build() uses the manager's full constructor, which also registers it as the global
 * instance.
 */
package com.eldatec.libs.notifications;

import android.content.Context;
import android.text.TextUtils;

import com.eldatec.libs.analytics.AnalyticsManager;
import com.eldatec.libs.remoteconfig.RemoteConfig;

import java.util.List;

/**
 * Builder for the notificationManager.
 * Optional params: userId, optOuts, debug.
 */
public class NotificationManagerBuilder {

    private final Context context;
    private AnalyticsManager analyticsManager;
    private RemoteConfig remoteConfig;
    private NotificationConfig defaultConfig;
    private String userId;
    private List<String> optOuts;
    private boolean debug;

    /**
     * A null context fails here at once instead of later inside the manager constructor.
     */
    public NotificationManagerBuilder(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        this.context = context;
    }

    public NotificationManagerBuilder withAnalyticsManager(AnalyticsManager analyticsManager) {
        this.analyticsManager = analyticsManager;
        return this;
    }

    public NotificationManagerBuilder withRemoteConfig(RemoteConfig remoteConfig) {
        this.remoteConfig = remoteConfig;
        return this;
    }

    public NotificationManagerBuilder withDefaultConfig(NotificationConfig defaultConfig) {
        this.defaultConfig = defaultConfig;
        return this;
    }

    public NotificationManagerBuilder withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public NotificationManagerBuilder withOptOuts(List<String> optOuts) {
        this.optOuts = optOuts;
        return this;
    }

    public NotificationManagerBuilder withDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /**
     * A missing analytics manager raises IllegalStateException, while the other missing values
     * raise IllegalArgumentException. The push-related checks run only when the default config has
     * remote enabled; otherwise userId may be empty.
     */
    public NotificationManager build() {
        if (analyticsManager == null) {
            throw new IllegalStateException("Analytics manager cannot be null");
        }
        if (remoteConfig == null) {
            throw new IllegalArgumentException("Remote config cannot be null");
        }
        if (defaultConfig == null) {
            throw new IllegalArgumentException("Default config cannot be null");
        }
        if (defaultConfig.isRemoteEnabled()) {
            if (TextUtils.isEmpty(defaultConfig.getGcmProjectNumber())) {
                throw new IllegalArgumentException("The GCM project number in the default config must be specified");
            }
            if (TextUtils.isEmpty(userId)) {
                throw new IllegalArgumentException("The TFG user ID in the default config must be specified");
            }
            if (TextUtils.isEmpty(defaultConfig.getGcmAppName())) {
                throw new IllegalArgumentException("The TFG app name in the default config must be specified");
            }
        }
        // Construction starts the manager's side effects at once: events are sent, notifications
        // are cleared and config is applied. The instance it sets makes any later init() throw.
        return new NotificationManager(context, userId, optOuts, analyticsManager,
                remoteConfig, defaultConfig, debug);
    }
}
