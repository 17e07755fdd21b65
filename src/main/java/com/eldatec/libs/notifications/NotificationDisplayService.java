/*
 * Builds and posts the system notification for a NotificationInfo received as JSON in the intent.
 * build assembles it from the info, can fetch a big picture over the network, and attaches open
 * and dismiss PendingIntents that broadcast back to NotificationBroadcastReceiver. As an
 * IntentService, it handles intents one at a time on a worker thread, which is what allows the
 * blocking download.
 */
package com.eldatec.libs.notifications;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.eldatec.libs.core.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationDisplayService extends IntentService {

    /**
     * The name passed to IntentService labels its worker thread.
     */
    public NotificationDisplayService() {
        super(NotificationDisplayService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final NotificationInfo info = NotificationInfo.fromIntent(intent);
        final Notification notification = build(info);
        // A null build result, from missing info or missing required elements, posts nothing and
        // takes no wake lock.
        if (notification != null) {
            // Wake the screen while the notification is displayed
            final PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            // Turns the screen on, dimmed, while posting; ON_AFTER_RELEASE keeps it lit a little
            // longer after release instead of turning it off at once.
            final PowerManager.WakeLock wl = pm.newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                            | PowerManager.ON_AFTER_RELEASE, "NotificationWL");

            try {
                wl.acquire();
                // Posting with the info's ID replaces any shown notification with the same ID.
                NotificationManagerCompat.from(this).notify(info.getId(), notification);

            } finally {
                // Released in finally, so an exception from notify cannot leave the lock held.
                wl.release();
            }
        }
    }

    @Nullable
    @WorkerThread
    private Notification build(NotificationInfo info) {
        final Notification n;

        // Returns null when there is nothing that can be shown.
        if (info == null || !info.hasRequiredElements()) {
            Logger.warn(this, "Couldn't build notification: missing required elements; info=%s", info);
            n = null;

        } else {
            // Build notification
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(info.getSmallIcon()) // Configs
                    .setContentTitle(info.getTitle()) // Data
                    .setContentText(info.getText()) // Data
                    .setContentIntent(createOpenIntent(info)) // Intents
                    .setDeleteIntent(createDismissIntent(info)) // Intents
                    .setTicker(info.getTicker()) // Configs
                    .setPriority(info.getPriority()) //Configs
                    .setVisibility(info.getVisibility()) //Configs
                    .setAutoCancel(info.isAutoCancel()) // Configs
                    .setGroup(info.getGroup()); // Data

            // Set color
            if (info.getColorArgb() != null) {
                // Color is applied only when one is set.
                builder.setColor(info.getColorArgb());
            }

            // Set large icon
            if (info.getLargeIcon() != 0) {
                // A resource ID of 0 means no large icon, and a resource that fails to decode is
                // skipped.
                final Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), info.getLargeIcon());
                if (largeIcon != null) {
                    builder.setLargeIcon(largeIcon);
                }
            }

            // Set big picture style
            {
                Bitmap bigPicture = null;
                // A bundled resource wins over a URL; the URL is fetched synchronously on this
                // worker thread.
                if (info.getBigPicture() != null) {
                    bigPicture = BitmapFactory.decodeResource(getResources(), info.getBigPicture());
                } else if (!TextUtils.isEmpty(info.getBigPictureUrl())) {
                    HttpURLConnection conn = null;
                    try {
                        final URL imgUrl = new URL(info.getBigPictureUrl());
                        conn = (HttpURLConnection) imgUrl.openConnection();
                        bigPicture = BitmapFactory.decodeStream(conn.getInputStream());
                    } catch (IOException e) {
                        // A failed download only logs; the notification is still built, without
                        // the big picture.
                        Logger.warn(this, "Unable to download image", e);
                    } finally {
                        if (conn != null) {
                            // Disconnected in finally so the connection is released on both
                            // success and failure.
                            conn.disconnect();
                        }
                    }
                }
                // The big picture style is attached only when a bitmap was decoded from either
                // source.
                if (bigPicture != null) {
                    final NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle()
                            .bigPicture(bigPicture)
                            .setBigContentTitle(info.getBigPictureTitle())
                            .setSummaryText(info.getBigPictureText());
                    builder.setStyle(style);
                }
            }

            n = builder.build();
        }

        return n;
    }

    /**
     * A tap broadcasts OPEN_ACTION with the info JSON. The notification ID is the request code, so
     * each notification gets its own PendingIntent, and FLAG_CANCEL_CURRENT replaces an older one
     * for the same ID so its extras are current. Open and dismiss share the request code but
     * differ in action, so they stay separate.
     */
    private PendingIntent createOpenIntent(NotificationInfo info) {
        final Intent intent = new Intent(NotificationBroadcastReceiver.OPEN_ACTION);
        intent.setClass(this, NotificationBroadcastReceiver.class);
        intent.putExtra(NotificationInfo.TAG, info.toJson());
        return PendingIntent.getBroadcast(this, info.getId(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Swiping the notification away broadcasts DISMISS_ACTION in the same way, so the receiver can
     * record the dismissal.
     */
    private PendingIntent createDismissIntent(NotificationInfo info) {
        final Intent intent = new Intent(NotificationBroadcastReceiver.DISMISS_ACTION);
        intent.setClass(this, NotificationBroadcastReceiver.class);
        intent.putExtra(NotificationInfo.TAG, info.toJson());
        return PendingIntent.getBroadcast(this, info.getId(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
