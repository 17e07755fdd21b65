/*
 * Receives the alarm broadcasts scheduled by SniperLocalPushNotification and turns them into
 * system notifications. onReceive hands off to doNotification, which keeps the broadcast alive
 * with goAsync and does the work on an AsyncTask. The task checks whether the app's process is in
 * the foreground. Only when it is not does the task build a notification from the intent's extras,
 * and tapping that notification reopens the package's launch activity. The pending result is
 * finished in the finally block.
 */
package com.prilevel.sdk.notification;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.drateno.sdk.kit.YLog;

import java.util.List;

public class SniperLocalPushNotificationReceiver extends BroadcastReceiver {

	private static final String TAG = SniperLocalPushNotificationReceiver.class
			.getSimpleName();
	private NotificationManager mManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null)
			Log.e(TAG, "Sniper Notification intent is null");
		doNotification(context, intent);
	}

	@SuppressLint("NewApi")
	private void doNotification(final Context context, final Intent intent) {
		YLog.i("Yodo1SDK, Unity call Android --- doNotification ...");
		// Builds the notification off the main thread. The broadcast stays pending until the task
		// finishes.
		final PendingResult pendingResult = goAsync();
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				Log.i(TAG, "doInBackground(Params... params) called");
				Context packageContext = context;
				mManager = (NotificationManager) packageContext.getSystemService(Context.NOTIFICATION_SERVICE);
				// When the app is in the foreground, nothing is posted; the alarm is consumed and
				// not rescheduled.
				boolean isInForeground = isAppOnForeground(packageContext);

				try {
					if (!isInForeground) {
						// This matches the id used as the request code when scheduling, so a later
						// alarm with the same id replaces the shown notification instead of adding
						// one.
						int notifyID = intent.getIntExtra("id", 1);
						// getMainActivityName returns an empty string when the lookup fails;
						// Class.forName then throws, and the catch below drops this notification.
						Class<?> intentClass = Class.forName(getMainActivityName(packageContext));
						Intent launchIntent = new Intent(packageContext.getApplicationContext(), intentClass);
						// CLEAR_TOP together with SINGLE_TOP reuses a running instance of the
						// launch activity instead of stacking a new one.
						launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares
						// one content PendingIntent for this launch intent.
						PendingIntent contentIntent = PendingIntent.getActivity(packageContext.getApplicationContext(), 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

						NotificationCompat.Builder builder;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

							Log.i(TAG, "8.0设备进入");
							// On API 26 and above, each id gets its own channel named after it,
							// e.g. id 7 uses channel "7". Creating a channel that already exists
							// does not add a second one.
							String channelId = String.valueOf(intent.getIntExtra("id", 0));
							String channelName = channelId;
							NotificationChannel notificationChannel = new NotificationChannel(channelId,channelName, NotificationManager.IMPORTANCE_HIGH);
							mManager.createNotificationChannel(notificationChannel);

							builder = new NotificationCompat.Builder(context,channelId);
						}
						else{
							// Below API 26 the builder takes no channel.
							builder = new NotificationCompat.Builder(context);
						}

						builder.setSmallIcon(intent.getIntExtra("smallicon", 0));
						builder.setContentTitle(intent.getStringExtra("title"));
						builder.setContentText(intent.getStringExtra("msg"));
						builder.setTicker(intent.getStringExtra("title"));
						builder.setAutoCancel(true);
						builder.setContentIntent(contentIntent);
						// Only the default sound is requested; vibration and lights are left
						// unset.
						builder.setDefaults(Notification.DEFAULT_SOUND);
						builder.setWhen(System.currentTimeMillis());
						builder.setNumber(1);
						builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), intent.getIntExtra("icon", 0)));

						mManager.notify(notifyID, builder.build());
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// This tells the system the broadcast is done, whether or not a notification
					// was posted.
					pendingResult.finish();
				}
				return null;
			}
		}.execute();
	}

	@SuppressLint("NewApi")
	private String getMainActivityName(Context context){
		String mainActivityName = "";
		try {
			PackageManager packageManager = context.getApplicationContext().getPackageManager();
			Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
			mainActivityName = intent.getComponent().getClassName();
		} catch (Exception e) {
			
		}
		return mainActivityName;
	}
	
	@SuppressLint("NewApi")
	private boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
	    String packageName = context.getApplicationContext().getPackageName();
	    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	    if (appProcesses == null)
	        return false;
	    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	        if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
	        	return true;
	    }
	    return false;
	}
	
	
}
