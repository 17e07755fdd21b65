/*
 * Schedules local notifications through AlarmManager and cancels them. init must run first: it
 * stores the activity and the alarm service in static fields, resets the key-to-PendingIntent map
 * and clears notifications already shown; before that, pushNotification returns without
 * scheduling. Each alarm broadcasts to SniperLocalPushNotificationReceiver with the title,
 * message, id and icon resource IDs as extras, and the map lets cancelNotification find an alarm
 * by its key.
 */
package com.prilevel.sdk.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;
import java.util.HashMap;

public class SniperLocalPushNotification {

	private static final String TAG = SniperLocalPushNotification.class
			.getSimpleName();

	private static AlarmManager alarmManager = null;
	private static Activity pushActivity = null;

	/**
	 * This map tracks only alarms set since the last init. Calling init again discards these
	 * entries, but the alarms themselves stay scheduled.
	 */
	private static HashMap<String, PendingIntent> mNotificationMap;

	public static void init(Activity activity) {
		pushActivity = activity;
		alarmManager = (AlarmManager) activity
				.getSystemService(Context.ALARM_SERVICE);

		mNotificationMap = new HashMap<String, PendingIntent>();
		// This removes notifications already on screen, not pending alarms.
		clearAllNotification();
	}

	@SuppressWarnings("deprecation")
	public static void pushNotification(String notificationKey,
			int notificationId, long alertTime, String title, String msg) {
		Log.d(TAG, "SniperLocalPushNotification pushNotification notificationKey:" + notificationKey);
		if (alarmManager == null || pushActivity == null)
			return;
		Log.d(TAG, "SniperLocalPushNotification pushNotification msg :" + msg);
		Log.d(TAG, "SniperLocalPushNotification pushNotification title :" + title);
		Log.d(TAG, "SniperLocalPushNotification pushNotification alertTime :" + alertTime);
		// Icons are looked up by resource name at run time; getIdentifier returns 0 when no
		// drawable has that name.
		int iconId = pushActivity.getResources().getIdentifier("app_icon",
				"drawable", pushActivity.getPackageName());
		int smallIconId = pushActivity.getResources().getIdentifier(
				"notification_icon", "drawable", pushActivity.getPackageName());

		Intent intent = new Intent(pushActivity,
				SniperLocalPushNotificationReceiver.class);
		intent.putExtra("title", title);
		intent.putExtra("msg", msg);
		intent.putExtra("id", notificationId);
		intent.putExtra("icon", iconId);
		intent.putExtra("smallicon", smallIconId);
		// The request code is notificationId, so two keys that share an id resolve to the same
		// PendingIntent, and the later extras replace the earlier ones.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(pushActivity,
				notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotificationMap.put(notificationKey, pendingIntent);
		// alertTime is in seconds from now, e.g. 3600 schedules the broadcast one hour ahead. RTC
		// uses wall-clock time and does not wake a sleeping device.
		alarmManager.set(
				AlarmManager.RTC,
				Calendar.getInstance().getTimeInMillis() + (1000 * alertTime),
				pendingIntent);
	}

	private static void cancelNotification(String notificationKey,
			int notificationId) {
		// PendingIntent matching ignores extras, so the bare intent below finds an alarm with the
		// same id. FLAG_NO_CREATE yields null when no such alarm exists.
		PendingIntent pendingIntent = mNotificationMap.get(notificationKey);
		// Not tracked since this process started: the alarm is found by its id.
		if (pendingIntent == null && pushActivity != null)
			pendingIntent = PendingIntent.getBroadcast(pushActivity, notificationId,
					new Intent(pushActivity, SniperLocalPushNotificationReceiver.class), PendingIntent.FLAG_NO_CREATE);
		if (alarmManager == null || pendingIntent == null)
			return;
		alarmManager.cancel(pendingIntent);
		mNotificationMap.remove(notificationKey);
	}

	public static void cancelNotification(String notificationKey,
			String notificationId) {
		Log.d(TAG, "SniperLocalPushNotification cancelNotification notificationKey:" + notificationKey);
		// Throws NumberFormatException if notificationId is not a decimal integer. The key is looked
		// up first; the id finds an alarm scheduled before the process restarted.
		cancelNotification(notificationKey, Integer.parseInt(notificationId));
	}

	private static void clearAllNotification() {
		if(pushActivity==null)
            return;
        NotificationManager nm = (NotificationManager) pushActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has shown, whatever its id.
        nm.cancelAll();
	}

}
