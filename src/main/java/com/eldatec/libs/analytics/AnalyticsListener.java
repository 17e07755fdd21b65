package com.eldatec.libs.analytics;

import java.util.Map;

/**
 * Told of session starts and ends and of every event posted.
 */
public interface AnalyticsListener {

    void onSessionStarted();

    void onSessionEnded();

    void onEventPosted(String eventName, Map<String, String> params, boolean once);
}
