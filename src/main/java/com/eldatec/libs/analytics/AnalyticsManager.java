/*
 * Routes the app's analytics events and screen views to the providers chosen in the Builder, and
 * counts session starts and ends so that providers and listeners see one session across
 * overlapping activities. Events posted while no session is open are serialized with Gson into a
 * single SharedPreferences string and replayed when the next session opens. Before sending,
 * entries with an empty key or value are stripped and the registered event modifiers may edit the
 * parameters; header modifiers fill the maps built by createHeader in a similar way. init()
 * returns a Builder, and finishInit() must run before getInstance() returns anything. In debug
 * mode, many errors that are otherwise swallowed are thrown.
 */
package com.eldatec.libs.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.localytics.android.SupportedPlatforms;
import com.localytics.android.TopazClient;
import com.eldatec.libs.core.Logger;
import com.eldatec.libs.monitoring.Monitoring;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AnalyticsManager {

    /**
     * Joins serialized events inside the one stored pending-events string. getPendingEvents splits
     * on it, so it must never occur inside an event's JSON.
     */
    private static final String EVENT_SEPARATOR = "<#!E!#>";

    public static final Gson GSON = new Gson();

    /**
     * Name of the private preferences file. It holds the pending-events queue and one boolean flag
     * for each event name sent through sendEventOnce.
     */
    public static final String SHARED_PREFERENCE_TAG = "Analytics";
    private static final String PREF_PENDING_EVENTS = "pending_events";

    /**
     * Set by Builder.finishInit. Each call to finishInit replaces it with a new manager.
     */
    private static AnalyticsManager instance;

    private boolean debug;
    private final Set<AnalyticsEventModifier> eventModifiers;
    private final Set<AnalyticsHeaderModifier> headerModifiers;
    private final Set<AnalyticsSessionListener> sessionListeners;
    private final Set<AnalyticsListener> listeners;
    private final List<AnalyticsProvider> analyticsProviders;
    private final Context context;
    private SharedPreferences sharedPrefs;
    /**
     * Number of startSession calls not yet matched by endSession; a session is open while it is
     * above zero. For example, two activities start (1, 2) and one ends (1), so the session stays
     * open.
     */
    private int sessionRefCount;

    /**
     * Only collects options; nothing is built until finishInit copies them into a new manager.
     */
    public static class Builder {
        private boolean useTopaz;
        private boolean singleActivity;
        private String flurryId;
        private Context context;
        private boolean isDebug;
        private Set<AnalyticsEventModifier> eventModifiers;
        private Set<AnalyticsHeaderModifier> headerModifiers;
        private SupportedPlatforms platform;

        private Builder(final Context context) {
            this.context = context;
            eventModifiers = new HashSet<>();
            headerModifiers = new HashSet<>();
            // GOOGLE stays the platform unless withPlatform later supplies a non-null value.
            platform = SupportedPlatforms.GOOGLE;
        }

        /**
         * The newUser flag is ignored.
         */
        @Deprecated
        public Builder withTopaz(final boolean newUser, final boolean singleActivity) {
            return withTopaz(singleActivity);
        }

        public Builder withTopaz(final boolean singleActivity) {
            useTopaz = true;
            this.singleActivity = singleActivity;
            return this;
        }

        public Builder withFlurry(final String flurryId) {
            this.flurryId = flurryId;
            return this;
        }

        public Builder withGoogleAnalytics(final String googleId) {
            return this;
        }

        public Builder withDebug(final boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        @Deprecated
        public Builder withRetention(final int[] daysToSendEvent) {
            return this;
        }

        public Builder withModifier(final AnalyticsEventModifier modifier) {
            eventModifiers.add(modifier);
            return this;
        }

        public Builder withModifier(final AnalyticsHeaderModifier modifier) {
            headerModifiers.add(modifier);
            return this;
        }

        /**
         * A null platform throws only if withDebug(true) was called before this method; otherwise
         * it is ignored and the previous platform is kept.
         */
        public Builder withPlatform(final SupportedPlatforms platform) {
            if (platform == null) {
                if (isDebug) {
                    throw new IllegalArgumentException("Platform cannot be null");
                }
            } else {
                this.platform = platform;
            }
            return this;
        }

        /**
         * The modifiers come from HashSets here, so the order in which they are registered on the
         * manager is not the order in which they were added to the Builder.
         */
        public AnalyticsManager finishInit() {
            instance = new AnalyticsManager(flurryId, useTopaz, context, isDebug, singleActivity, platform);

            for (final AnalyticsEventModifier eventModifier : eventModifiers) {
                instance.addEventModifier(eventModifier);
            }

            for (final AnalyticsHeaderModifier headerModifier : headerModifiers) {
                instance.addHeaderModifier(headerModifier);
            }

            return instance;
        }
    }

    /**
     * Throws until Builder.finishInit has run at least once.
     */
    public static AnalyticsManager getInstance() {
        if (instance == null) {
            throw new IllegalArgumentException("You must call init() first");
        } else {
            return instance;
        }
    }

    private AnalyticsManager(
            final String flurryId,
            final boolean useTopaz,
            final Context context,
            final boolean debug,
            final boolean singleActivity,
            final SupportedPlatforms platform) {
        // Keeps the application context so that the long-lived singleton does not hold on to the
        // caller's activity.
        this.context = context.getApplicationContext();

        analyticsProviders = new ArrayList<>();
        // LinkedHashSet drops duplicates and keeps insertion order, so modifiers and listeners run
        // in the order they were added.
        eventModifiers = new LinkedHashSet<>();
        headerModifiers = new LinkedHashSet<>();
        sessionListeners = new LinkedHashSet<>();
        listeners = new LinkedHashSet<>();

        sharedPrefs = context.getSharedPreferences(SHARED_PREFERENCE_TAG, Context.MODE_PRIVATE);
        this.debug = debug;

        // Topaz is added before Flurry, so every send and session call reaches the providers in
        // that order.
        if (useTopaz) {
            analyticsProviders.add(new TopazAnalytics(singleActivity, platform));
        }
        if (flurryId != null) {
            analyticsProviders.add(new FlurryAnalytics(flurryId));
        }

        Monitoring.init(context).withDebug(debug).build();
    }

    /**
     * Only the call that brings the count to 1 opens the session. It then notifies providers, then
     * session listeners, then listeners, flushes the queued events and starts monitoring. Later
     * calls only raise the count.
     */
    public synchronized void startSession(final Activity activity) {
        sessionRefCount++;
        Logger.log(this, "Start session requested; refCount=" + sessionRefCount);
        if (sessionRefCount <= 1) {
            for (final AnalyticsProvider provider : analyticsProviders) {
                provider.startSession(activity);
            }

            for (final AnalyticsSessionListener listener : sessionListeners) {
                listener.onSessionStarted();
            }

            for (final AnalyticsListener listener : listeners) {
                listener.onSessionStarted();
            }

            // Runs after the count is raised, so isSessionOpen is true and the replayed events
            // reach the providers instead of being queued again.
            flushPendingEvents();
            Monitoring.onStart();
        }
    }

    /**
     * Only the call that brings the count to zero or below closes the session. An unmatched end (0
     * goes to -1) is reset to 0, so the next start still opens a session, and the close callbacks
     * fire again.
     */
    public synchronized void endSession(final Activity activity) {
        sessionRefCount--;
        Logger.log(this, "End session requested; refCount=" + sessionRefCount);
        if (sessionRefCount <= 0) {

            sessionRefCount = 0;
            for (final AnalyticsProvider provider : analyticsProviders) {
                provider.endSession(activity);
            }

            for (final AnalyticsSessionListener listener : sessionListeners) {
                listener.onSessionEnded();
            }

            for (final AnalyticsListener listener : listeners) {
                listener.onSessionEnded();
            }

            Monitoring.onStop();
        }
    }

    public void sendEvent(final String eventName) {
        sendEvent(eventName, null);
    }

    /**
     * Listeners are told before the event is sent or queued. A queued event is replayed through
     * this method, so listeners hear about it a second time.
     */
    public void sendEvent(final String eventName, final Map<String, String> params) {
        for (final AnalyticsListener listener : listeners) {
            listener.onEventPosted(eventName, params, false);
        }

        sendEventInternal(eventName, params);
    }

    public boolean sendEventOnce(final String eventName) {
        return sendEventOnce(eventName, null);
    }

    /**
     * Returns false only when the name is already flagged in preferences; it returns true whether
     * the event was sent or queued. The flag is set only on an actual send. Example: two calls
     * before any session both queue the event; on replay the first sends it and sets the flag, and
     * the second finds the flag and skips.
     */
    public boolean sendEventOnce(final String eventName, final Map<String, String> params) {
        for (final AnalyticsListener listener : listeners) {
            listener.onEventPosted(eventName, params, true);
        }

        boolean wasSent = true;
        if (!sharedPrefs.getBoolean(eventName, false)) {
            if (isSessionOpen()) {
                sendEventInternal(eventName, params);
                sharedPrefs.edit().putBoolean(eventName, true).apply();
            } else {
                addPendingEvent(eventName, params, true);
            }
        } else {
            wasSent = false;
        }
        return wasSent;
    }

    /**
     * With no open session, the raw params are queued as a non-unique event and nothing else
     * happens.
     */
    private void sendEventInternal(final String eventName, Map<String, String> params) {
        if (!isSessionOpen()) {
            addPendingEvent(eventName, params, false);
        } else {
            // Edits the caller's map in place through its iterator, so the map must allow removal
            // whenever it holds an entry with a null or empty key or value. This runs outside the
            // try and is not suppressed.
            if (params != null) {
                final Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                        Logger.warn(
                                this, "Send event '%s' - Removing invalid attribute: '%s'='%s'", eventName, key, value);
                        iterator.remove();
                    }
                }
            }

            // Outside debug mode, any exception from a modifier or provider is dropped, and the
            // providers after the failing one do not receive the event.
            try {
                params = callEventModifiers(eventName, params);
                for (final AnalyticsProvider provider : analyticsProviders) {
                    provider.sendEvent(eventName, params);
                }
                Logger.log(this, "Event %s - Params: %s", eventName, params);
            } catch (Exception e) {
                if (debug) {
                    throw e;
                }
            }
        }
    }

    /**
     * Each modifier edits the same map in turn and sees the earlier edits. With no modifiers, a
     * null params value stays null.
     */
    private Map<String, String> callEventModifiers(final String eventName, Map<String, String> params) {
        if (!eventModifiers.isEmpty()) {
            if (params == null) {
                // When the caller passed null, the modifiers edit this new map, which is returned
                // so that providers get it.
                params = new HashMap<>();
            }
            for (final AnalyticsEventModifier eventModifier : eventModifiers) {
                eventModifier.editParameters(eventName, params);
            }
        }
        return params;
    }

    /**
     * Screens are never queued. Only IllegalStateException is suppressed outside debug, and other
     * exceptions always propagate.
     */
    public void trackScreen(final String screenName) {
        try {
            for (final AnalyticsProvider provider : analyticsProviders) {
                provider.trackScreen(screenName);
            }
            Logger.log(this, "Track screen %s", screenName);
        } catch (IllegalStateException ex) {
            if (debug) {
                throw ex;
            }
        }
    }

    /**
     * Replays the events through the public send methods, which now see an open session. The
     * stored queue is cleared only after the whole loop; if nothing was stored, nothing is
     * removed.
     */
    private void flushPendingEvents() {
        final Event[] pendingEvents = getPendingEvents();
        if (pendingEvents != null) {
            Logger.log(this, "Flushing pending events now");
            for (final Event event : pendingEvents) {
                // Unique events pass through sendEventOnce again, so the once-only flag is checked
                // at replay time rather than when the event was queued.
                if (event.unique) {
                    sendEventOnce(event.name, event.params);
                } else {
                    sendEvent(event.name, event.params);
                }
            }
            sharedPrefs.edit().remove(PREF_PENDING_EVENTS).apply();
        }
    }

    public boolean isDebug() {
        return debug;
    }

    public void addEventModifier(final AnalyticsEventModifier modifier) {
        if (modifier == null) {
            if (debug) {
                throw new IllegalArgumentException("The modifier cannot be null");
            }
        } else {
            eventModifiers.add(modifier);
        }
    }

    public void removeEventModifier(final AnalyticsEventModifier modifier) {
        eventModifiers.remove(modifier);
    }

    /**
     * Returns the live set, not a copy.
     */
    Set<AnalyticsEventModifier> getEventModifiers() {
        return eventModifiers;
    }

    public void addHeaderModifier(final AnalyticsHeaderModifier modifier) {
        if (modifier == null) {
            if (debug) {
                throw new IllegalArgumentException("The modifier cannot be null");
            }
        } else {
            headerModifiers.add(modifier);
        }
    }

    public void removeHeaderModifier(final AnalyticsHeaderModifier modifier) {
        headerModifiers.remove(modifier);
    }

    /*
     * Builds a header map by letting every registered header modifier edit it.
     */
    public Map<String, String> createHeader() {
        final Map<String, String> header = new HashMap<>();

        // A throwing modifier stops the rest. Outside debug mode, the partly filled header is
        // still returned.
        if (!headerModifiers.isEmpty()) {
            try {
                for (final AnalyticsHeaderModifier headerModifier : headerModifiers) {
                    if (headerModifier != null) {
                        headerModifier.editHeader(header);
                    }
                }
            } catch (Exception e) {
                if (debug) {
                    throw e;
                }
            }
        }

        return header;
    }

    @Deprecated
    public void addSessionListener(final AnalyticsSessionListener listener) {
        if (listener == null) {
            if (debug) {
                throw new IllegalArgumentException("The listener cannot be null");
            }
        } else {
            sessionListeners.add(listener);
        }
    }

    @Deprecated
    public void removeSessionListener(final AnalyticsSessionListener listener) {
        sessionListeners.remove(listener);
    }

    /**
     * Unlike the other add methods, this one logs a warning when given a null outside debug mode.
     */
    public void addListener(final AnalyticsListener listener) {
        if (listener == null) {
            if (debug) {
                throw new IllegalArgumentException("The listener cannot be null");
            } else {
                Logger.warn(this, "Tried to add a null analytics listener");
            }
        } else {
            listeners.add(listener);
        }
    }

    public void removeListener(final AnalyticsListener listener) {
        listeners.remove(listener);
    }


    /**
     * Reads the counter kept by startSession and endSession.
     */
    private boolean isSessionOpen() {
        return (sessionRefCount > 0);
    }

    /**
     * The queue is updated by a read, append and write. Synchronizing it keeps two concurrent
     * appends from overwriting each other. Example: an empty queue becomes "json1", and the next
     * event makes it "json1" + separator + "json2".
     */
    private synchronized void addPendingEvent(final String eventName, final Map<String, String> eventParams, final boolean unique) {
        Logger.warn(this, "Event '%s' will be sent when a session is started - Params: %s", eventName, eventParams);
        final Event event = new Event(eventName, eventParams, unique);
        final String eventAsJson = GSON.toJson(event);
        String pendingEvents = sharedPrefs.getString(PREF_PENDING_EVENTS, null);
        if (TextUtils.isEmpty(pendingEvents)) {
            pendingEvents = eventAsJson;
        } else {
            pendingEvents += EVENT_SEPARATOR + eventAsJson;
        }
        sharedPrefs.edit().putString(PREF_PENDING_EVENTS, pendingEvents).apply();
    }

    @Nullable
    private Event[] getPendingEvents() {
        Event[] result = null;
        final String pendingEvents = sharedPrefs.getString(PREF_PENDING_EVENTS, null);
        if (!TextUtils.isEmpty(pendingEvents)) {
            // Gives one JSON piece per queued event, in the order they were appended.
            String[] eventArray = pendingEvents.split(EVENT_SEPARATOR);
            result = new Event[eventArray.length];
            for (int i = 0; i < eventArray.length; i++) {
                result[i] = GSON.fromJson(eventArray[i], Event.class);
            }
        }
        return result;
    }

    @Deprecated
    public boolean isFirstRun() {
        return AnalyticsInfoRetriever.isFirstRun(context);
    }

    @Deprecated
    @Nullable
    public String getInfo(final AnalyticsInfo analyticsInfo) {
        return getInfo(analyticsInfo, null);
    }

    /**
     * IS_FRESH_INSTALL is answered locally as "true" or "false". Any other key is looked up in
     * TopazClient by its enum constant name, and defaultValue is kept when that lookup returns
     * null or empty.
     */
    @Deprecated
    public String getInfo(final AnalyticsInfo analyticsInfo, final String defaultValue) {
        String infoValue = defaultValue;
        if (analyticsInfo == AnalyticsInfo.IS_FRESH_INSTALL) {
            infoValue = String.valueOf(isFirstRun());
        } else {
            final String result = TopazClient.getInfo(analyticsInfo.name());
            if (!TextUtils.isEmpty(result)) {
                infoValue = result;
            }
        }

        return infoValue;
    }

    /**
     * Entry point for setup. Options are chained on the returned Builder, and finishInit ends the
     * chain.
     */
    public static Builder init(final Context context) {
        return new Builder(context);
    }

}
