/*
 * Tests local notification scheduling. pushNotification sets an alarm after a delay in seconds;
 * firing that alarm posts a notification under the numeric id unless the app's process is in the
 * foreground; cancelNotification removes the alarm. setUp registers a launcher activity with the
 * package manager and calls init with a running activity, and inForeground sets the importance
 * that the ActivityManager reports for this process.
 */
package com.prilevel.sdk.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import host.Await;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SniperLocalPushNotificationTest {
	private Application app;
	private AlarmManager alarms;
	private NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Registers Activity as the package's MAIN/LAUNCHER activity.
		ComponentName launcher = new ComponentName(app, Activity.class);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
		alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		SniperLocalPushNotification.init(Robolectric.buildActivity(Activity.class).setup().get());
	}

	@Test
	public void firedAlarmPostsTheLatestTextWhenInBackground() throws Exception {
		inForeground(false);
		SniperLocalPushNotification.pushNotification("daily", 7, 60, "Old", "old text");
		// Same id 7 as the previous push, with a delay of 120 s. The check below passes only if
		// the next alarm is this one, at least 110 s ahead, and not the 60 s one.
		SniperLocalPushNotification.pushNotification("daily", 7, 120, "Mission", "Targets wait");

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertTrue(alarm.getTriggerAtMs() >= System.currentTimeMillis() + 110_000);
		// Sending the alarm's PendingIntent delivers it as the system would. Await.value then
		// polls until a notification with id 7 exists.
		alarm.operation.send();
		Notification posted = Await.value(() -> shadowOf(notifications).getNotification(7));

		assertEquals("Mission", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Targets wait", posted.extras.getString(Notification.EXTRA_TEXT));
		// The small icon must be the app's notification_icon drawable, and the channel id is the
		// numeric id as a string.
		assertEquals(app.getResources().getIdentifier("notification_icon", "drawable", app.getPackageName()),
				posted.getSmallIcon().getResId());
		assertEquals("7", posted.getChannelId());
	}

	@Test
	public void nothingIsPostedInForegroundAndCancelRemovesTheAlarm() throws Exception {
		inForeground(true);
		SniperLocalPushNotification.pushNotification("a", 3, 10, "T", "M");
		// Fires the alarm while in the foreground. The sleep and the main-looper idle give any
		// posting time to run before the test checks that nothing was posted.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(notifications).size());

		// The id is passed here as a string, "3", matching the numeric id given to
		// pushNotification.
		SniperLocalPushNotification.cancelNotification("a", "3");
		assertNull(shadowOf(alarms).getNextScheduledAlarm());

		// scheduled, then the process restarts (init again): the id still cancels it
		SniperLocalPushNotification.pushNotification("b", 4, 10, "T", "M");
		// Calling init again with a new activity must not lose the alarm's id: the cancel below
		// still leaves no scheduled alarm.
		SniperLocalPushNotification.init(Robolectric.buildActivity(Activity.class).setup().get());
		SniperLocalPushNotification.cancelNotification("b", "4");
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	/**
	 * Makes this process the only running one, with foreground or cached importance.
	 */
	private void inForeground(boolean foreground) {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(),
				android.os.Process.myPid(), null);
		info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(info));
	}
}
