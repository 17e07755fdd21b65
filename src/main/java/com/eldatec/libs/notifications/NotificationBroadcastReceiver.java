/*
 * Handles the display, open and dismiss actions for a notification whose NotificationInfo travels
 * as JSON in the intent. Each action records a pending event in NotificationState and saves it.
 * Display also removes the matching schedule and starts NotificationDisplayService, and open
 * launches the target activity.
 */
package com.eldatec.libs.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.eldatec.libs.core.Logger;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    static final String DISPLAY_ACTION = "com.eldatec.libs.notifications.action.DISPLAY";
    static final String OPEN_ACTION = "com.eldatec.libs.notifications.action.OPEN";
    static final String DISMISS_ACTION = "com.eldatec.libs.notifications.action.DISMISS";

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without parsable info is logged and ignored before its action is looked at.
        final NotificationInfo info = NotificationInfo.fromIntent(intent);
        if (info != null) {
            switch (intent.getAction()) {
                case DISPLAY_ACTION:
                    display(context, info, intent);
                    break;
                case OPEN_ACTION:
                    open(context, info);
                    break;
                case DISMISS_ACTION:
                    dismiss(context, info);
                    break;
                default:
                    Logger.warn(this, "Unknown action: %s", intent.getAction());
                    break;
            }
        } else {
            Logger.warn(this, "Null Notification info");
        }
    }

    private void display(Context context, @NonNull NotificationInfo info, Intent intent) {
        Logger.log(this, "Notification displayed: %s", info);

        // State is updated and saved before the service starts, so the display event is recorded
        // even if building the notification later fails.
        NotificationState.load(context)
                .removeSchedule(info)
                .addPendingEvent(NotificationEvent.forDisplayEvent(info))
                .save();

        final Intent serviceIntent = new Intent(context, NotificationDisplayService.class);
        // Forwards the original JSON string instead of serializing info again.
        serviceIntent.putExtra(NotificationInfo.TAG, intent.getStringExtra(NotificationInfo.TAG));
        context.startService(serviceIntent);
    }

    private void open(Context context, @NonNull NotificationInfo info) {
        Logger.log(this, "Notification opened: %s", info);

        NotificationState.load(context)
                .addPendingEvent(NotificationEvent.forOpenEvent(info))
                .save();

        // Get target activity
        final String target;
        // A main target opens NotificationActivity; otherwise the stored activity class name is
        // used.
        if (info.isTargetMain()) {
            target = NotificationActivity.class.getName();
        } else {
            target = info.getTargetActivity();
        }

        // Check if target is defined
        if (TextUtils.isEmpty(target)) {
            Logger.warn(this, "No target defined");

        } else {
            // Find target
            Class<?> classTarget;
            try {
                // The name is resolved by reflection; an unknown class ends the open with a
                // warning, after the open event has already been saved.
                classTarget = Class.forName(target);
            } catch (Exception e) {
                Logger.warn(this, "Unable to find target activity: " + target, e);
                return;
            }

            // Open
            final Intent openIntent = new Intent(context, classTarget);
            openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP clears
            // activities above an existing instance of the target.
            openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Limits resolution of the intent to this app's own package.
            openIntent.setPackage(context.getPackageName());
            openIntent.putExtra(NotificationInfo.TAG, info.toJson());
            try {
                context.startActivity(openIntent);
            } catch (Exception e) {
                Logger.warn(this, "No suitable activity to open", e);
            }
        }
    }

    /**
     * Dismissal only records the event; nothing else is changed here.
     */
    private void dismiss(Context context, @NonNull NotificationInfo info) {
        Logger.log(this, "Notification dismissed: %s", info);

        NotificationState.load(context)
                .addPendingEvent(NotificationEvent.forDismissEvent(info))
                .save();
    }
}
