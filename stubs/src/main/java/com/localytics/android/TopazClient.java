// Stand-in for the Topaz analytics SDK client (com.localytics.android.TopazClient). It keeps the
// install values in the default SharedPreferences, where TopazInfoRetriever reads them, records
// the events it is given in memory and answers device facts.
package com.localytics.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.eldatec.libs.core.DeviceInfoRetriever;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class TopazClient {

    private static final List<String> tagged = Collections.synchronizedList(new ArrayList<String>());
    private static Context context;

    private TopazClient() {
    }

    /**
     * Opens a session. On the first one of an install it stores the install values, taken from
     * TopazInfoRetriever so that they match what this process has already read.
     */
    public static synchronized void openSession(Context ctx) {
        context = ctx.getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains("fiu")) {
            String fiu = TopazInfoRetriever.getFirstInstallId(context);
            editor.putString("fiu", fiu)
                    .putString("last_install", fiu)
                    .putString("activation_date", TopazInfoRetriever.getActivationDate(context));
        }
        SimpleDateFormat today = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        today.setTimeZone(TimeZone.getTimeZone("UTC"));
        editor.putString("last_access", today.format(new Date())).apply();
        tagged.add("open");
    }

    public static void closeSession() {
        tagged.add("close");
    }

    public static void tagEvent(String name, Map<String, String> attributes) {
        tagged.add(name + (attributes == null ? "" : " " + attributes));
    }

    public static void tagScreen(String name) {
        tagged.add("screen " + name);
    }

    /** What the network has received, in order: "open", "close", "<event> {attrs}", "screen <name>". */
    public static List<String> tagged() {
        return tagged;
    }

    /**
     * @return the value of an AnalyticsInfo name, or null when unknown (app values need a session
     * opened in this process first)
     */
    public static String getInfo(String name) {
        switch (name) {
            case "VERSION":
                return context == null ? null : DeviceInfoRetriever.getAppVersionName(context);
            case "BUILD_NUMBER":
                return context == null ? null : String.valueOf(DeviceInfoRetriever.getAppVersionCode(context));
            case "LANGUAGE_CODE":
                return DeviceInfoRetriever.getLanguageCode();
            case "REGION_CODE":
                return DeviceInfoRetriever.getRegionCode();
            case "DEVICE_MODEL":
                return DeviceInfoRetriever.getDeviceModel();
            case "SYSTEM_VERSION":
                return Build.VERSION.RELEASE;
            default:
                return null;
        }
    }
}
