/*
 * Bridges Unity calls into the Yodo1Game layer and routes results back to Unity through a
 * registered listener. onCreate must run first. It stores the activity and listener in static
 * fields that initSDK, getActivity and unitySendMessage read. It also creates the payment and
 * account singletons, whose setup reads that activity. Consent setters pass each flag to both the
 * game layer and the analytics layer, and the lifecycle methods pass straight through to
 * Yodo1Game.
 */
package com.drateno.android.sdk.unity;

import android.app.Activity;
import android.content.Intent;

import com.drateno.analytics.unity.UnityYodo1Analytics;
import com.drateno.android.sdk.open.Yodo1Game;
import com.drateno.sdk.kit.YLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityYodo1SDK {
    private static final String TAG = UnityYodo1SDK.class.getSimpleName();
    /**
     * Set only by onCreate and null until then, so calls made earlier pass null to the layers
     * below.
     */
    private static Activity activity = null;
    private static UnityYodo1MessageListener listener = null;

    /**
     * Initialises the game layer, then the analytics layer with a JSON string such as
     * {"appKey":"abc"} built from the same key.
     */
    public static void initSDK(String appKey) {
        YLog.i("Yodo1SDK, Unity call Android ---  UnityYodo1SDK initSDK ...");
        Yodo1Game.initSDK(activity, appKey);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appKey", appKey);
            UnityYodo1Analytics.initSDK(activity, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setUserConsent(boolean consent) {
        Yodo1Game.setUserConsent(consent);
        UnityYodo1Analytics.setUserConsent(consent);
    }

    public static void setTagForUnderAgeOfConsent(boolean underAgeOfConsent) {
        Yodo1Game.setTagForUnderAgeOfConsent(underAgeOfConsent);
        UnityYodo1Analytics.setTagForUnderAgeOfConsent(underAgeOfConsent);
    }

    public static void setDoNotSell(boolean doNotSell) {
        Yodo1Game.setDoNotSell(doNotSell);
        UnityYodo1Analytics.setDoNotSell(doNotSell);
    }

    /**
     * The activity and listener are stored before the singletons are created because the account
     * constructor reads getActivity.
     */
    public static void onCreate(Activity activity, UnityYodo1MessageListener listener) {
        UnityYodo1SDK.activity = activity;
        UnityYodo1SDK.listener = listener;
        UnityYodo1Payment.getInstance();
        UnityYodo1UserAccount.getInstance();
        Yodo1Game.onCreate(activity);
    }

    public static void onDestroy(Activity activity) {
        Yodo1Game.onDestroy(activity);
    }

    public static void onResume(Activity activity) {
        Yodo1Game.onResume(activity);
    }

    public static void onRestart(Activity activity) {
        Yodo1Game.onRestart(activity);
    }

    public static void onPause(Activity activity) {
        Yodo1Game.onPause(activity);
    }

    public static void onStart(Activity activity) {
        Yodo1Game.onStart(activity);
    }

    public static void onStop(Activity activity) {
        Yodo1Game.onStop(activity);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Yodo1Game.onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        Yodo1Game.onNewIntent(activity, intent);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Yodo1Game.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public static Activity getActivity() {
        return activity;
    }

    /**
     * Messages are logged and then dropped silently when no listener has been registered through
     * onCreate.
     */
    public static void unitySendMessage(String gameObject, String method, String param) {
        YLog.i("Yodo1SDK, Android call Unity --- callname ："
                + "  " + method + "   sendMsg: " + " " + param);
        if (listener != null) {
            listener.unitySendMessage(gameObject, method, param);
        }
    }
}
