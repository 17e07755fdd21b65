/*
 * Tests local and push notifications end to end through Robolectric shadows. notify either posts
 * at once or schedules alarms; broadcasts start NotificationDisplayService, whose intents
 * deliver() runs by hand; and the analytics manager tags displayed, opened and dismissed events,
 * read back from TopazClient. Remote config can set a default title and icon, add retention
 * schedules, or turn notifications off. setUp resets the singletons and builds analytics with a
 * started session and passive remote config, which build() wires into each manager.
 */
package com.eldatec.libs.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.eldatec.libs.LibsTests;
import com.eldatec.libs.analytics.AnalyticsManager;
import com.eldatec.libs.remoteconfig.RemoteConfig;
import com.eldatec.libs.secnet.client.HttpRequest;
import com.localytics.android.TopazClient;

import host.Await;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private Application app;
    private AnalyticsManager analytics;
    private RemoteConfig remoteConfig;
    private int icon;

    @Before
    public void setUp() {
        host.Backend.start();
        LibsTests.newProcess();
        // Singletons outlive a test in the sandbox, so each is cleared to make build() and load()
        // start fresh.
        LibsTests.setStatic(NotificationManager.class, "instance", null);
        LibsTests.setStatic(NotificationState.class, "instance", null);
        GcmController.instance = null;
        TopazClient.tagged().clear();
        app = RuntimeEnvironment.getApplication();
        // The test drawable used as the default icon; remote config later replaces it with the app
        // icon.
        icon = app.getResources().getIdentifier("notification_icon", "drawable", app.getPackageName());
        analytics = AnalyticsManager.init(app).withTopaz(false).finishInit();
        // With a session started, tagged events go out at once and are not queued.
        analytics.startSession(Robolectric.buildActivity(Activity.class).create().get());
        remoteConfig = RemoteConfig.init(app).withAnalyticsManager(analytics).withPassiveMode(true).build();
    }

    private NotificationManager build(NotificationConfig config) {
        // Every config is enabled and given the icon, so tests set only what they vary.
        return NotificationManager.init(app).withAnalyticsManager(analytics).withRemoteConfig(remoteConfig)
                .withDefaultConfig(config.setEnabled(true).setDefaultIcon(icon)).build();
    }

    /** Delivers the broadcasts sent and runs the display services they start; returns what is posted. */
    private List<Notification> deliver() {
        // Idling runs pending broadcasts, whose receivers start the display service; the loop then
        // handles each started intent until none remain, since the shadow does not run services
        // itself.
        ShadowLooper.idleMainLooper();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildIntentService(NotificationDisplayService.class, started).create().handleIntent();
        }
        // All notifications posted so far, including those from earlier calls, which is why the
        // first test reads index 1 for the later one.
        return shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE) + ": " + notification.extras.getString(Notification.EXTRA_TEXT);
    }

    /**
     * True if any tagged event starts with the name and contains the param text; an empty param
     * matches on the name alone.
     */
    private boolean tagged(String name, String param) {
        for (String event : TopazClient.tagged()) {
            if (event.startsWith(name) && event.contains(param)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void notificationsShowNowOrByAlarmAndOpenTheApp() throws Exception {
        NotificationManager notifications = build(new NotificationConfig());
        // Building the manager tags a permission event.
        assertTrue(tagged("NotificationPermissionYes", ""));

        notifications.notify(new NotificationInfo().withCode("daily").withTitle("Hi").withText("Come back"));
        assertEquals("Hi: Come back", title(deliver().get(0)));
        assertTrue(tagged("NotificationDisplayed", "Code=daily"));

        int appIcon = app.getApplicationInfo().icon;
        // JSON with unquoted keys and single quotes; it sets a default title and icon and
        // retention on days 1 and 3, which adds two schedules to the delayed notify.
        remoteConfig.setData("{TFGNotifications: {defaultTitle: 'Remote title', defaultIcon: " + appIcon + ", retentionTitle: 'Miss you',"
                + " retentionDays: [1, 3], retentionMessages: ['Play']}}");
        notifications.notify(new NotificationInfo().withCode("later").withText("Later").withDelayInSeconds(60));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // One alarm for the 60 second notification plus one per retention day gives 3.
        assertEquals(3, alarms.getScheduledAlarms().size());
        long now = System.currentTimeMillis();
        ShadowAlarmManager.ScheduledAlarm next = Collections.min(alarms.getScheduledAlarms());
        // The earliest alarm is the 60 second one; the 50 to 60 second window allows for time
        // passed since scheduling.
        assertTrue(next.triggerAtTime - now <= 60000 && next.triggerAtTime - now > 50000);
        assertEquals(3, NotificationState.load(app).getSchedules().size());
        // Firing the alarm displays the later notification and removes its schedule, leaving the
        // two retention ones.
        alarms.fireAlarm(next);
        List<Notification> posted = deliver();
        // Index 1 because the daily notification is still at index 0; the title comes from the
        // remote default since none was given.
        assertEquals("Remote title: Later", title(posted.get(1)));
        assertEquals(appIcon, posted.get(1).getSmallIcon().getResId());
        assertEquals(2, NotificationState.load(app).getSchedules().size());

        PackageManager pm = app.getPackageManager();
        // Opening a notification needs a launch activity, so a launcher activity is registered
        // only when the package has none.
        if (pm.getLaunchIntentForPackage(app.getPackageName()) == null) {
            ComponentName launcher = new ComponentName(app.getPackageName(), "test.Launcher");
            shadowOf(pm).addActivityIfNotPresent(launcher);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(pm).addIntentFilterForActivity(launcher, filter);
        }
        posted.get(1).contentIntent.send();
        ShadowLooper.idleMainLooper();
        // The content intent opens NotificationActivity, which forwards to the launch activity
        // with the same NotificationInfo extra and tags the opened event.
        Intent trampoline = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), trampoline.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(NotificationActivity.class, trampoline).create().get();
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals(pm.getLaunchIntentForPackage(app.getPackageName()).getComponent(), launch.getComponent());
        assertEquals(trampoline.getStringExtra(NotificationInfo.TAG), launch.getStringExtra(NotificationInfo.TAG));
        assertTrue(tagged("NotificationOpened", "Code=later"));

        // The delete intent tags the dismissed event and leaves no pending events in the state.
        posted.get(0).deleteIntent.send();
        ShadowLooper.idleMainLooper();
        assertTrue(tagged("NotificationDismissed", "Code=daily"));
        assertTrue(NotificationState.load(app).getPendingEvents().isEmpty());
    }

    @Test
    public void pushRegistersTheTokenShowsMessagesAndSendsToOtherUsers() throws Exception {
        Bundle data = new Bundle();
        data.putString("title", "Attack!");
        data.putString("body", "Your base is under fire");
        // A push that arrives before any manager is built is still shown from its title and body.
        Robolectric.buildService(GcmMessageListenerService.class).create().get().onMessageReceived("1234", data);
        assertEquals("Attack!: Your base is under fire", title(deliver().get(0)));

        NotificationManager notifications = build(new NotificationConfig().setGcmProjectNumber("1234").setGcmAppName("sniper"));
        notifications.enablePush("u1", new String[] {"promo"});
        final NotificationState state = NotificationState.load(app);
        // Registration completes asynchronously, so the test waits for the state to record it
        // before comparing the token the server got.
        Await.until(state::isRegistered);
        assertEquals(state.getGcmToken(), new JSONObject(notify("notifiers/gcm/device?user_id=u1")).getString("token"));

        Robolectric.buildService(GcmMessageListenerService.class).create().get().onMessageReceived("1234", data);
        assertEquals("Attack!: Your base is under fire", title(deliver().get(0)));
        // Remote=true marks the push display in the tagged event.
        assertTrue(tagged("NotificationDisplayed", "Remote=true"));

        notifications.sendPush("u1", "Revenge", Collections.singletonMap("by", "u2"));
        // Sending is asynchronous, so poll the user's notifications until the message shows up.
        Await.until(() -> notify("users/u1/notifications").contains("Revenge"));
        JSONObject message = new JSONArray(notify("users/u1/notifications")).getJSONObject(0);
        assertEquals("u2", message.getJSONObject("params").getString("by"));
    }

    @Test
    public void incompleteNotificationsAndDisabledFeaturesShowNothing() throws Exception {
        NotificationManager notifications = build(new NotificationConfig());
        // A notification with no code, one with no text, a push with only a title, and a notify
        // after remote config turns notifications off all post nothing and send no broadcast.
        notifications.notify(new NotificationInfo().withTitle("No code").withText("x"));
        notifications.notify(new NotificationInfo().withCode("no-text").withTitle("No text"));
        Bundle data = new Bundle();
        data.putString("title", "Remote off");
        Robolectric.buildService(GcmMessageListenerService.class).create().get().onMessageReceived("1234", data);
        remoteConfig.setData("{TFGNotifications: {enabled: false}}");
        notifications.notify(new NotificationInfo().withCode("off").withTitle("Disabled").withText("x"));
        assertTrue(deliver().isEmpty());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    /** Reads from the notify stand-in. */
    private String notify(String path) {
        // Basic-auth GET under the app path sniper; returns the body text.
        return HttpRequest.create(app).withUrl("https://notify.example/apps/sniper/" + path)
                .withBasicAuth("test", "test").get().getBody();
    }
}
