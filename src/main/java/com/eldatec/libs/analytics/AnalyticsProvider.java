package com.eldatec.libs.analytics;

import android.app.Activity;

import java.util.Map;

/**
 * An analytics network that AnalyticsManager hands sessions, events and screens to.
 */
interface AnalyticsProvider {

    /**
     * TopazAnalytics passes the activity on; FlurryAnalytics ignores it.
     */
    void startSession(Activity activity);

    void endSession(Activity activity);

    void sendEvent(String eventName, Map<String, String> params);

    void trackScreen(String screenName);
}
