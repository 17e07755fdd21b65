package com.eldatec.libs.analytics;

/**
 * @deprecated use {@link AnalyticsListener} instead.
 */
@Deprecated
public interface AnalyticsSessionListener {

    /**
     * There is no event callback here; AnalyticsListener adds onEventPosted.
     */
    void onSessionStarted();

    void onSessionEnded();
}
