/*
 * Makes the JSON POST calls to the TFG server: registering a device token and asking the server to
 * push a message to a user. Each call has a blocking form that returns whether the server accepted
 * it. It also has an async form that queues the blocking one on a shared single-thread executor
 * and drops the result. The debug flag picks the base URL and the password for both calls.
 */
package com.eldatec.libs.notifications;

import android.content.Context;

import com.eldatec.libs.analytics.AnalyticsInfoRetriever;
import com.eldatec.libs.core.Cipher;
import com.eldatec.libs.core.DeviceInfoRetriever;
import com.eldatec.libs.core.Logger;
import com.eldatec.libs.secnet.client.HttpRequest;
import com.eldatec.libs.secnet.client.HttpResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

class NotificationApi {

    /**
     * One worker thread serves all async calls, so they run one at a time in submission order.
     */
    private static ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Builds the device record from the arguments plus device and analytics identifiers; for
     * example, app name demo gives the base URL followed by apps/demo/notifiers/gcm/device. A
     * failure while building the body returns false without sending anything. It returns only
     * after the POST completes, and only HTTP 200 counts as success.
     */
    static boolean registerTokenSync(String gcmToken, String userId, List<String> optOuts,
                                     String gcmAppName, Context context, boolean debug) {
        Logger.log(NotificationApi.class, "Registering on TFG");

        // Build request data
        final String url = String.format(Locale.US, getBaseUrl(debug) + "apps/%s/notifiers/gcm/device", gcmAppName);
        final JSONObject body = new JSONObject();
        try {
            body.put("token", gcmToken);
            body.put("build_n", DeviceInfoRetriever.getAppVersionCode(context));
            body.put("user_id", userId);
            // With no list given, opt_out is left out of the body entirely.
            if (optOuts != null) {
                body.put("opt_out", new JSONArray(optOuts));
            }
            body.put("locale", DeviceInfoRetriever.getLanguageCode());
            body.put("region", DeviceInfoRetriever.getRegionCode());
            body.put("tz", DeviceInfoRetriever.getRegionTimezone());
            body.put("fiu", AnalyticsInfoRetriever.getFirstInstallId(context));
            body.put("adid", AnalyticsInfoRetriever.getAdvertisingId(context));
        } catch (Exception e) {
            Logger.warn(NotificationApi.class, "Couldn't create request body", e);
            return false;
        }

        // Make request
        final HttpResponse response = HttpRequest.create(context)
                .withUrl(url)
                .withContentType("application/json")
                .withBody(body)
                .withBasicAuth(getAuthUser(debug), getAuthPass(debug))
                .post();

        // Check response
        if (response.getStatusCode() == 200) {
            Logger.log(NotificationApi.class, "Successfully registered on TFG server");
            return true;
        } else {
            Logger.warn(NotificationApi.class, "Couldn't register on TFG server (response=%d)", response.getStatusCode());
            return false;
        }
    }

    /**
     * Fire-and-forget: the boolean result of the sync call is discarded.
     */
    static void registerTokenAsync(final String gcmToken, final String userId, final List<String> optOuts,
                                   final String gcmAppName, final Context context, final boolean debug) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                registerTokenSync(gcmToken, userId, optOuts, gcmAppName, context, debug);
            }
        });
    }

    /**
     * Asks the server to notify toUserId with a named message; the body has the shape
     * {notification: {message: {name, params}}}. Only HTTP 202 counts as success, and a
     * body-building failure returns false before any request.
     */
    static boolean sendPushSync(String toUserId, String messageName, Map<String, String> messageParams,
                                String gcmAppName, Context context, boolean debug) {
        Logger.log(NotificationApi.class, "Registering on TFG");

        // Build request data
        final String url = String.format(Locale.US, getBaseUrl(debug) + "apps/%s/users/%s/notifications", gcmAppName, toUserId);
        // A null map becomes empty, so params is always sent as a JSON object.
        if (messageParams == null) {
            messageParams = new HashMap<>();
        }
        final JSONObject body = new JSONObject();
        try {
            final JSONObject message = new JSONObject();
            message.put("name", messageName);
            final JSONObject params = new JSONObject(messageParams);
            message.put("params", params);

            final JSONObject notification = new JSONObject();
            notification.put("message", message);

            body.put("notification", notification);
        } catch (Exception e) {
            Logger.warn(NotificationApi.class, "Couldn't create request body", e);
            return false;
        }

        // Make request
        final HttpResponse response = HttpRequest.create(context)
                .withUrl(url)
                .withContentType("application/json")
                .withBody(body)
                .withBasicAuth(getAuthUser(debug), getAuthPass(debug))
                .post();

        // Check response
        if (response.getStatusCode() == 202) {
            Logger.log(NotificationApi.class, "Successfully sent push notification");
            return true;
        } else {
            Logger.warn(NotificationApi.class, "Couldn't send push notification (response=%d)", response.getStatusCode());
            return false;
        }
    }

    static void sendPushAsync(final String toUserId, final String messageName, final Map<String, String> messageParams,
                              final String gcmAppName, final Context context, final boolean debug) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                sendPushSync(toUserId, messageName, messageParams, gcmAppName, context, debug);
            }
        });
    }

    private static String getAuthUser(boolean debug) {
        return Cipher.decrypt("beHkziKiiyjkFUAfpWIlDA==");
    }

    /**
     * The debug flag selects which of two stored values Cipher decrypts.
     */
    private static String getAuthPass(boolean debug) {
        return debug ?
                Cipher.decrypt("g3wCM+rTUzbyNq4bD0uogFMFkaJ0q5rLM8BzdR6m2UTUY/FUOnqXtwrYJz0Tn0vF") :
                Cipher.decrypt("zja+Uwo8X7l+bKGVFcE+Sb8OOZ24iiYxrr+RqcqHbTVeY9q3gZhO+ToV/pbaY/Po");
    }

    /**
     * debug selects the alternative server; both calls append their path to this base.
     */
    private static String getBaseUrl(boolean debug) {
        return debug ? "https://notify-staging.example/" : "https://notify.example/";
    }
}
