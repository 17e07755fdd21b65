/*
 * Singleton that turns NotificationInfo requests into displayed or alarm-scheduled notifications,
 * backed by a persisted NotificationState. The full constructor wires everything in a fixed order.
 * It flushes stored analytics events and reports permission changes, cancels every notification
 * and alarm, then applies the remote config now and again after each finished config update.
 * notify() checks the info and either broadcasts a display intent at once or arms one alarm per
 * delay. Alarms are also recorded in the state, so clearSchedules() and reschedule() can later
 * rebuild matching PendingIntents by notification id. init() must have built the instance before
 * getInstance() is used.
 */
package com.eldatec.libs.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.eldatec.libs.analytics.AnalyticsInfoRetriever;
import com.eldatec.libs.analytics.AnalyticsManager;
import com.eldatec.libs.core.EventListener;
import com.eldatec.libs.core.EventManager;
import com.eldatec.libs.core.Logger;
import com.eldatec.libs.remoteconfig.RemoteConfig;
import com.eldatec.libs.remoteconfig.UpdateListener;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Notifications module.
 */
public class NotificationManager {

    /**
     * Application context, used for broadcasts, PendingIntents, package info and the GCM
     * controller.
     */
    private final Context context;
    private final AlarmManager alarmManager;
    /**
     * Loaded once in the constructor; every mutation below is followed by save() so changes
     * survive process death.
     */
    private final NotificationState state;

    private AnalyticsManager analyticsManager;

    static final Gson GSON = new Gson();

    static final String PREFS_NAME = "NotificationManager";
    /**
     * Shared code of all retention notifications, so setConfig can cancel exactly those schedules
     * before re-planning them.
     */
    static final String RETENTION_CODE = "retention";

    /**
     * Set by the constructor; init() refuses to run once it is non-null and getInstance() refuses
     * to run while it is null.
     */
    private static NotificationManager instance;

    /*package*/ NotificationManager(Context context) {
        this.context = context.getApplicationContext();
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.state = NotificationState.load(context);
        // Assigned in the short constructor, so any construction path makes a later init() throw.
        instance = this;
    }

    /*package*/ NotificationManager(Context context, String userId, List<String> optOuts, @NonNull final AnalyticsManager analyticsManager,
                                    @NonNull final RemoteConfig remoteConfig,
                                    @NonNull final NotificationConfig defaultConfig, boolean debug) {
        this(context);
        state.setUserId(userId);
        state.setOptOuts(optOuts);
        state.setDebug(debug);

        // Analytics things.
        this.analyticsManager = analyticsManager;
        // analyticsManager must be assigned before these two calls, since both send events through
        // it.
        processPendingEvents();
        publishToggleStatus();

        // Wipes displayed notifications and every stored alarm on start-up; setConfig below
        // re-plans retention alarms if the config asks for them.
        clear();

        // Notification stuff.
        EventManager.get().unregister(NotificationAnalyticsEventListener.class);
        // Flushes pending events whenever NotificationState announces a newly added one.
        EventManager.get().register(new NotificationAnalyticsEventListener());

        // Defines the default only when none exists, so an already defined default is not
        // replaced.
        if (!remoteConfig.hasDefaultValue(NotificationConfig.CONFIG_TAG)) {
            remoteConfig.defineDefaultValue(NotificationConfig.CONFIG_TAG, defaultConfig);
        }
        // Applied immediately, then re-applied only on onUpdateFinished; started, unnecessary and
        // failed updates keep the current config.
        setConfig(remoteConfig.getData(NotificationConfig.CONFIG_TAG));
        remoteConfig.registerListener(new UpdateListener() {
            @Override
            public void onUpdateStarted() {}

            @Override
            public void onUpdateFinished() {
                setConfig(remoteConfig.getData(NotificationConfig.CONFIG_TAG));
            }

            @Override
            public void onUpdateUnnecessary() {}

            @Override
            public void onUpdateFailed() {}
        });
    }

    /**
     * Returns the current context.
     *
     * @return the current context
     */
    public Context getContext() {
        return context;
    }

    /**
     * Sends every stored event with a LastSessionTime parameter added, then clears and saves the
     * list; with no pending events nothing is sent or saved. Synchronized because the event
     * listener also calls it.
     */
    private synchronized void processPendingEvents() {
        if (!state.getPendingEvents().isEmpty()) {
            Logger.log(this, "Flushing pending notification events");
            for (NotificationEvent event : state.getPendingEvents()) {
                event.getParams().put(
                        "LastSessionTime",
                        AnalyticsInfoRetriever.getLastAccessDate(context));
                analyticsManager.sendEvent(event.getName(), event.getParams());
            }
            state.clearPendingEvents().save();
        }
    }

    /**
     * Sends a permission event only when the current enabled state differs from the last saved one
     * or none was saved yet. Example: saved false, now true gives NotificationPermissionYes; saved
     * true, now true sends nothing. The current state is saved in every case.
     */
    private synchronized void publishToggleStatus() {
        boolean currentStatus = NotificationUtils.areNotificationsEnabled(context);
        // Have the notifications been toggle?
        if (state.getLastToggleStatus() == null || state.getLastToggleStatus() != currentStatus) {
            String eventName;
            if (currentStatus) {
                eventName = "NotificationPermissionYes";
            } else {
                eventName = "NotificationPermissionNo";
            }
            analyticsManager.sendEvent(eventName);
        }
        state.setLastToggleStatus(currentStatus).save();
    }

    /**
     * Fills a missing default title from the app label, stores the config, and rebuilds retention
     * alarms and GCM registration from it.
     */
    private synchronized void setConfig(NotificationConfig config) {
        Logger.log(this, "Applying notification config: %s", config);
        // If the default title is not set in the remote config, default to the app name.
        if (TextUtils.isEmpty(config.getDefaultTitle())) {
            PackageManager pm = context.getPackageManager();
            config.setDefaultTitle(context.getApplicationInfo().loadLabel(pm).toString());
        }
        state.setConfig(config).save();
        // Cancelling before re-notifying keeps repeated config updates from stacking duplicate
        // retention alarms, and also removes them when the new config disables them.
        clearSchedules(RETENTION_CODE);
        if (config.isEnabled()) {
            if (config.shouldScheduleRetentionNotifications()) {
                Logger.log(this, "Scheduling retention notifications");
                // Goes through notify(), so the usual checks apply; the retention days make it
                // timestamped, and each scheduled copy gets its own random message.
                notify(new NotificationInfo()
                        .withCode(RETENTION_CODE)
                        .withSmallIcon(config.getDefaultIcon())
                        .withTitle(config.getRetentionTitle())
                        .withRandomTexts(config.getRetentionMessages())
                        .withDelayInDays(config.getRetentionDays())
                        .withTargetMain(true));
            }
            if (config.isRemoteEnabled()) {
                Logger.log(this, "Checking GCM registration");
                GcmController.getInstance(context).requestRegistration();
            }
        }
    }

    /**
     * Enables push notifications.
     *
     * @param userId the id of the user of the tfg game.
     */
    public synchronized void enablePush(String userId) {
        // The opt-out list is joined into one string only when logging is on. Example: ["a","b"]
        // gives "a, b".
        if (Logger.isEnabled()) {
            String optOutsText = "";
            if (state.getOptOuts() != null) {
                for (String o : state.getOptOuts()) {
                    optOutsText += (optOutsText.isEmpty() ? "" : ", ") + o;
                }
            }
            Logger.log(this, "Enabling push notifications for user: %s. With opOuts: {%s}", userId, optOutsText);
        }
        state.getConfig().setRemoteEnabled(true);
        state.setUserId(userId);
        state.setRegisteredOnTfg(0L);
        state.save();
        GcmController.getInstance(context).requestRegistration();
    }

    /**
     * Enables push notifications.
     *
     * @param userId  the id of the user of the tfg game.
     * @param optOuts the opt outs.
     */
    public synchronized void enablePush(String userId, String[] optOuts) {
        if (optOuts == null) {
            // A null array becomes a one-element list holding an empty string, not an empty list.
            optOuts = new String[]{""};
        }
        state.setOptOuts(Arrays.asList(optOuts));
        enablePush(userId);
    }

    /**
     * Notifies the system to display the given notification.
     *
     * @param info the notification to display
     */
    public synchronized void notify(NotificationInfo info) {
        // Each check that fails logs a warning and drops the request. A missing icon or title
        // passes when the config has a default, because prepareForDisplay fills it in later.
        if (info == null) {
            Logger.warn(this, "Can't show: null NotificationInfo given");
        } else if (!state.getConfig().isEnabled()) {
            Logger.warn(this, "Can't show: notifications are disabled");
        } else if (info.getSmallIcon() == 0 && state.getConfig().getDefaultIcon() == null) {
            Logger.warn(this,
                    "Can't show: NotificationInfo must have a small icon, or the config should specify a default one");
        } else if (TextUtils.isEmpty(info.getCode())) {
            Logger.warn(this, "Can't show: NotificationInfo must have a code");
        } else if (TextUtils.isEmpty(info.getTitle()) && TextUtils.isEmpty(state.getConfig().getDefaultTitle())) {
            Logger.warn(this,
                    "Can't show: NotificationInfo must have a title, or the remote config should specify a default title");
        } else if (TextUtils.isEmpty(info.getText()) && (info.getRandomTexts() == null || info.getRandomTexts().length == 0)) {
            Logger.warn(this, "Can't show: NotificationInfo must have: text or randomTexts");
        } else if (info.isTimestamped()) {
            // Non-empty delays mean one alarm per delay instead of an immediate display.
            displayLater(info);
        } else {
            displayNow(info);
        }
    }

    /**
     * Sends a push notification to the desired user id.
     *
     * @param toUserId      the user's id to send the push notification
     * @param messageName   the message template name
     * @param messageParams the message params
     */
    public void sendPush(String toUserId, String messageName, Map<String, String> messageParams) {
        // Not synchronized; it only reads the app name from the current config and hands the send
        // to NotificationApi.
        NotificationApi.sendPushAsync(toUserId, messageName, messageParams, state.getConfig().getGcmAppName(), context, state.isDebug());
    }

    private void displayNow(NotificationInfo info) {
        // Assigns a fresh id, applies config defaults and picks a random text before the info is
        // serialized into the broadcast.
        info.prepareForDisplay(state);
        Intent intent = createDisplayIntent(info);
        context.sendBroadcast(intent);
    }

    private void displayLater(NotificationInfo info) {
        // The same info object is reused for each delay, so each pass gets a new id, a new random
        // text and a time of now plus that delay. The intent JSON is built inside schedule(), so
        // each alarm carries that pass's values. Example: delays of 1 and 3 days give two alarms
        // with different ids. Gson skips the transient delay list, so the copy in the intent is
        // not timestamped.
        for (long delay : info.getDelayInMillis()) {
            info.prepareForDisplay(state);
            info.setSchedule(System.currentTimeMillis() + delay);
            schedule(info);
            state.addSchedule(info);
        }
        state.save();
    }

    private void schedule(NotificationInfo info) {
        Logger.log(this, "Scheduling notification: %s", info);
        Intent intent = createDisplayIntent(info);
        PendingIntent pending = PendingIntent
                .getBroadcast(context, info.getId(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The schedule is a wall-clock time in milliseconds, and RTC_WAKEUP fires even if the
        // device is asleep; the Long is unboxed, so it must have been set first.
        alarmManager.set(AlarmManager.RTC_WAKEUP, info.getSchedule(), pending);
    }

    private Intent createDisplayIntent(NotificationInfo info) {
        Intent intent = new Intent(NotificationBroadcastReceiver.DISPLAY_ACTION);
        intent.setClass(context, NotificationBroadcastReceiver.class);
        intent.putExtra(NotificationInfo.TAG, info.toJson());
        return intent;
    }

    /**
     * Clears all the notifications (displayed and scheduled).
     */
    public synchronized void clear() {
        Logger.log(this, "Clearing all notifications");
        NotificationManagerCompat.from(context).cancelAll();
        clearSchedules(null);
    }

    /**
     * Clears notification schedule with the given code, or all notification schedules, if the code is null.
     *
     * @param code the notification's code.
     */
    public synchronized void clearSchedules(@Nullable String code) {
        Logger.log(this, "Clearing schedules by code: %s", code);
        Iterator<NotificationInfo> iterator = state.getSchedules().iterator();
        while (iterator.hasNext()) {
            NotificationInfo schedule = iterator.next();
            if (code == null || code.equals(schedule.getCode())) {
                Logger.log(this, "Cancelling scheduled notification: %s", schedule);
                // PendingIntent matching ignores extras, so an intent with the same action, class
                // and request code matches the scheduled one without rebuilding its JSON.
                Intent intent = new Intent(NotificationBroadcastReceiver.DISPLAY_ACTION);
                intent.setClass(context, NotificationBroadcastReceiver.class);
                PendingIntent pending = PendingIntent
                        .getBroadcast(context, schedule.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.cancel(pending);
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking the stored list.
                iterator.remove();
            }
        }
        state.save();
    }

    /*package*/ synchronized void reschedule() {
        Logger.log(this, "Rescheduling notifications");
        for (NotificationInfo schedule : state.getSchedules()) {
            schedule(schedule);
        }
    }

    /**
     * Only guards against a manager that has already been built; calling init twice before build()
     * is not rejected.
     */
    public static NotificationManagerBuilder init(Context context) {
        if (instance != null) {
            throw new IllegalStateException("NotificationManager.init is being called more than once.");
        }
        return new NotificationManagerBuilder(context);
    }

    public static NotificationManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("You must init the notification manager module before calling this method. Start by calling NotificationManager.init(context).");
        }
        return instance;
    }

    /**
     * Returns true only for NotificationEventAddedEvent and ignores any other event.
     */
    private class NotificationAnalyticsEventListener implements EventListener {

        @Override
        public boolean onEventReceived(Object event) {
            boolean accepted = false;
            if (event instanceof NotificationState.NotificationEventAddedEvent) {
                processPendingEvents();
                accepted = true;
            }
            return accepted;
        }
    }
}
