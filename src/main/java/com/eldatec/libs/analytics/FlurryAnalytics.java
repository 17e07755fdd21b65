package com.eldatec.libs.analytics;

import android.app.Activity;

import com.eldatec.libs.core.Logger;

import java.util.Map;

/**
 * The Flurry provider. The Flurry SDK is not part of this build, so the calls are logged with the
 * app's Flurry id.
 */
class FlurryAnalytics implements AnalyticsProvider {

    private final String flurryId;

    FlurryAnalytics(String flurryId) {
        this.flurryId = flurryId;
    }

    @Override
    public void startSession(Activity activity) {
        // The tag comes from this object, so lines are logged as "FlurryAnalytics".
        Logger.log(this, "[%s] session started", flurryId);
    }

    @Override
    public void endSession(Activity activity) {
        Logger.log(this, "[%s] session ended", flurryId);
    }

    @Override
    public void sendEvent(String eventName, Map<String, String> params) {
        // The map prints through its toString, e.g. {level=3}. A null map prints "null".
        Logger.log(this, "[%s] event %s %s", flurryId, eventName, params);
    }

    @Override
    public void trackScreen(String screenName) {
        Logger.log(this, "[%s] screen %s", flurryId, screenName);
    }
}
