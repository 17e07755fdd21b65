/*
 * Receives GCM push messages and, when the remote notification setting allows it, turns each
 * payload into a NotificationInfo and hands it to NotificationBroadcastReceiver for display. Any
 * Exception is caught and logged so the service keeps running.
 */
package com.eldatec.libs.notifications;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.eldatec.libs.core.Logger;

public class GcmMessageListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        try {
            Logger.log(this, "GCM message received; from=%s, data=%s", from, data);

            final NotificationState state = NotificationState.load(this);
            final NotificationConfig config = state.getConfig();

            // A missing config does not block display and falls back to the app icon; only a
            // loaded config with remote notifications off stops it.
            if (config == null || config.shouldShowRemoteNotifications()) {
                // Parse data
                String title = null, body = null;
                // A top-level title takes precedence, and the body is subtitle, else body, else
                // the title itself, so {title: "Hi"} shows Hi as both. Otherwise a nested
                // notification bundle supplies both values; with neither, title and body stay
                // null.
                if (data.containsKey("title")) {
                    title = data.getString("title");
                    if (data.containsKey("subtitle")) {
                        body = data.getString("subtitle");
                    } else if (data.containsKey("body")) {
                        body = data.getString("body");
                    } else {
                        body = title;
                    }
                } else if (data.containsKey("notification")) {
                    title = data.getBundle("notification").getString("title");
                    body = data.getBundle("notification").getString("body");
                }

                // Build notification
                final NotificationInfo info = new NotificationInfo()
                        .withSmallIcon(config != null ? config.getDefaultIcon() : getApplicationInfo().icon)
                        .withTitle(title).withText(body)
                        .withRemote(true)
                        .withTargetMain(true);

                // Prepare for display
                info.prepareForDisplay(state);

                // Show notification
                final Intent intent = new Intent(NotificationBroadcastReceiver.DISPLAY_ACTION);
                // The explicit class sends the broadcast straight to this app's receiver, which
                // records the display event and starts the display service.
                intent.setClass(this, NotificationBroadcastReceiver.class);
                intent.putExtra(NotificationInfo.TAG, info.toJson());

                sendBroadcast(intent);

            } else {
                Logger.warn(this, "Won't show remote notification: feature disabled");
            }
        } catch (Exception e) {
            // Don't want to crash the Service
            Logger.warn(this, "Couldn't show remote notification", e);
        }
    }
}
