package com.eldatec.libs.notifications;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Notification helpers.
 */
class NotificationUtils {

    private NotificationUtils() {
    }

    /**
     * @return whether the user lets the app show notifications
     */
    static boolean areNotificationsEnabled(Context context) {
        // False means the user has blocked notifications for the whole app, so a posted one will
        // not be shown.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
