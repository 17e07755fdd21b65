package com.eldatec.libs.analytics;

import android.app.Activity;

import com.localytics.android.SupportedPlatforms;
import com.localytics.android.TopazClient;

import java.util.Map;

/**
 * Hands sessions, events and screens to the Topaz analytics network.
 */
class TopazAnalytics implements AnalyticsProvider {

    /**
     * AnalyticsManager's ref count already opens one session for all activities, and the store
     * platform only matters to the network's own SDK, so neither argument changes the calls here.
     */
    TopazAnalytics(boolean singleActivity, SupportedPlatforms platform) {
    }

    @Override
    public void startSession(Activity activity) {
        // The activity given by AnalyticsManager is passed straight to the client.
        TopazClient.openSession(activity);
    }

    @Override
    public void endSession(Activity activity) {
        // The activity is not passed on, because closeSession takes no argument.
        TopazClient.closeSession();
    }

    @Override
    public void sendEvent(String eventName, Map<String, String> params) {
        // The map is handed over as given, with no copy made here.
        TopazClient.tagEvent(eventName, params);
    }

    @Override
    public void trackScreen(String screenName) {
        TopazClient.tagScreen(screenName);
    }
}
