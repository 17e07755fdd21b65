/*
 * Exposes device, configuration and UI helpers to Unity as static calls that forward to
 * Yodo1GameUtils, Yodo1Game, Yodo1Verify and the properties store. Most calls take the activity
 * from UnityYodo1SDK, so UnityYodo1SDK.onCreate must have run first; getTalkingDataDeviceId
 * instead asks Yodo1Builder for its activity. Calls with asynchronous results take a Unity object
 * name and method name and report back through UnityYodo1SDK.unitySendMessage. Most replies are
 * JSON strings tagged with a "resulType" code: 7001 for activation codes, 8001 for the privacy
 * dialog and 8002 for the agreement query. runOnUiThread is used so the alert and the exit flow
 * are built on the activity's UI thread whatever thread the call comes from.
 */
package com.drateno.android.sdk.unity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.ContextThemeWrapper;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.callback.Yodo1LicenseCallback;
import com.drateno.android.sdk.callback.Yodo1QueryUserAgreementCallback;
import com.drateno.android.sdk.callback.Yodo1VerifyCodeCallback;
import com.drateno.android.sdk.open.Yodo1Game;
import com.drateno.android.sdk.open.Yodo1GameUtils;
import com.drateno.android.sdk.open.Yodo1Verify;
import com.drateno.sdk.adapter.callback.ChannelSDKCallback;
import com.drateno.sdk.adapter.callback.Yodo1ResultCallback;
import com.drateno.sdk.kit.RR;
import com.drateno.sdk.kit.YLog;
import com.drateno.sdk.kit.Yodo1PropertiesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityYodo1Utils {

    public static String getDeviceId() {
        YLog.i("Yodo1SDK, Unity call Android --- getDeviceId ...");
        // Passes whatever UnityYodo1SDK holds, which is null before onCreate.
        return Yodo1GameUtils.getDeviceId(UnityYodo1SDK.getActivity());
    }

    public static String getTalkingDataDeviceId() {
        YLog.i("Yodo1SDK, Unity call Android --- getTalkingDataDeviceId ...");
        // Takes the activity from Yodo1Builder rather than from UnityYodo1SDK, so the two can
        // differ.
        Activity activity = Yodo1Builder.getInstance().getActivity();
        return Yodo1GameUtils.getTalkingDataDeviceId(activity);
    }

    public static String getConfigParameter(String key) {
        YLog.i("Yodo1SDK, Unity call Android --- getConfigParameter ...");
        return Yodo1GameUtils.getConfigParameter(key);
    }

    public static void moreGame() {
        YLog.i("Yodo1SDK, Unity call Android --- moreGame ...");
        Yodo1Game.moreGame(UnityYodo1SDK.getActivity());
    }

    public static boolean hasMoreGame() {
        YLog.i("Yodo1SDK, Unity call Android --- hasMoreGame ...");
        return Yodo1Game.hasMoreGame();
    }

    public static void openCommunity() {
        YLog.i("Yodo1SDK, Unity call Android --- openCommunity ...");
        Yodo1Game.openCommunity(UnityYodo1SDK.getActivity(), null);
    }

    public static boolean hasCommunity() {
        YLog.i("Yodo1SDK, Unity call Android --- hasCommunity ...");
        return Yodo1Game.hasCommunity();
    }

    public static String getVersion() {
        YLog.i("Yodo1SDK, Unity call Android --- getVersion ...");
        return Yodo1GameUtils.getVersionName();
    }

    public static String getMetaValueForKey(String key) {
        YLog.i("Yodo1SDK, Unity call Android --- getMetaValueForKey ...");
        return Yodo1GameUtils.getMetaValueForKey(key);
    }

    public static String getPublishChannelCode() {
        YLog.i("Yodo1SDK, Unity call Android --- getPublishChannelCode ...");
        return Yodo1GameUtils.getPublishChannelCode();
    }

    public static String getSdkcode() {
        YLog.i("Yodo1SDK, Unity call Android --- getSdkcode ...");
        // Reads the "sdk_code" entry from the basic configuration held by Yodo1PropertiesUtils.
        return Yodo1PropertiesUtils.getInstance().getBasicConfigValue("sdk_code");
    }

    public static void openReviewPage(String url) {
        YLog.i("Yodo1SDK, Unity call Android --- openReviewPage ...");
        Yodo1GameUtils.openReviewPage(url);
    }

    /**
     * Shows a dialog with up to three buttons and reports the pressed button to Unity. A null
     * title or message is left out, and a button with a null or empty label is not added. Nothing
     * happens when no activity is stored.
     */
    public static void showAlert(final String title,
                                 final String message,
                                 final String positiveButton,
                                 final String negativeButton,
                                 final String neutralButton,
                                 final String objectName,
                                 final String callbackMethod) {
        YLog.i("Yodo1SDK, Unity call Android --- showAlert ...");
        Activity activity = UnityYodo1SDK.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The light device-default theme is wrapped around the activity so the dialog
                    // takes that look on the newer path below.
                    ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Light);
                    final AlertDialog.Builder builder;
                    // From API 14 on the themed context is used; older versions take the
                    // "Yodo1Dialog" style resolved by RR from the activity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        builder = new AlertDialog.Builder(contextThemeWrapper);
                    } else {
                        builder = new AlertDialog.Builder(activity, RR.style(activity, "Yodo1Dialog"));
                    }
                    if (title != null) {
                        builder.setTitle(title);
                    }
                    if (message != null) {
                        builder.setMessage(message);
                    }
                    // Unity receives "1" for positive, "2" for neutral and "0" for negative or cancel
                    if (positiveButton != null && !positiveButton.isEmpty()) {
                        builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Every button reports to the same callback method, and only the
                                // string value tells them apart.
                                UnityYodo1SDK.unitySendMessage(objectName, callbackMethod, "1");
                            }
                        });
                    }
                    if (neutralButton != null && !neutralButton.isEmpty()) {
                        builder.setNeutralButton(neutralButton, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                UnityYodo1SDK.unitySendMessage(objectName, callbackMethod, "2");
                            }
                        });
                    }
                    if (negativeButton != null && !negativeButton.isEmpty()) {
                        builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                UnityYodo1SDK.unitySendMessage(objectName, callbackMethod, "0");
                            }
                        });
                    }
                    // Sends the same "0" as the negative button if the dialog is cancelled.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            UnityYodo1SDK.unitySendMessage(objectName, callbackMethod, "0");
                        }
                    });
                    // With cancelling turned off, the back key and touches outside do not dismiss
                    // the dialog, so a button press is what ends it.
                    builder.setCancelable(false);
                    // No reference to the shown dialog is kept, so nothing here can dismiss it
                    // later.
                    builder.show();
                }
            });
        }
    }

    /**
     * Runs the game layer's exit flow on the UI thread and forwards only its status to Unity as
     * {"code":status}; the error code and param are not passed on. Nothing runs when no activity
     * is stored.
     */
    public static void exit(final String gameObject, final String callbackName) {
        YLog.i("Yodo1SDK, Unity call Android --- exit ...");
        final Activity activity = UnityYodo1SDK.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The result callback sends straight to Unity from whichever thread the game
                    // layer calls it on.
                    Yodo1Game.exit(activity, new ChannelSDKCallback() {
                        @Override
                        public void onResult(int status, int errorCode, String param) {
                            // Any exception while building or sending the message is printed and
                            // swallowed, and Unity then gets no reply.
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("code", status);
                                UnityYodo1SDK.unitySendMessage(gameObject, callbackName, obj.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }
    }

    public static String getCountryCode() {
        YLog.i("Yodo1SDK, Unity call Android --- getCountryCode ...");
        return Yodo1GameUtils.getCountryCode();
    }

    /**
     * Sends {"resulType":7001,"code":...,"reward":...,"rewardDes":...,"errorMsg":...}, with the
     * result code converted through value() so Unity receives a number.
     */
    public static void verifyActivationcode(String activationCode, final String gameObject, final String callbackName) {
        YLog.i("Yodo1SDK, Unity call Android --- verifyActivationcode ...");
        // The activation code is passed on as given; the answer arrives only through the callback,
        // not as a return value.
        Yodo1Verify.verifyActivationcode(activationCode, new Yodo1VerifyCodeCallback() {
            @Override
            public void onResult(Yodo1ResultCallback.ResultCode resultCode, int errorCode, String errorMsg, JSONObject reward, String rewardDes) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("resulType", 7001);
                    obj.put("code", resultCode.value());
                    // With org.json, putting a null value removes the key, so a null reward,
                    // rewardDes or errorMsg is simply absent from the message.
                    obj.put("reward", reward);
                    obj.put("rewardDes", rewardDes);
                    obj.put("errorMsg", errorMsg);
                    UnityYodo1SDK.unitySendMessage(gameObject, callbackName, obj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static String getSIM() {
        return Yodo1GameUtils.getSIM();
    }

    public static void setLocalLanguage(String language) {
        YLog.i("Yodo1SDK, Unity call Android --- saveSelectLanguage ...");
        Yodo1GameUtils.setLocalLanguage(UnityYodo1SDK.getActivity(), language);
    }

    /**
     * Shows the game layer's privacy UI for the given app key and reports the user's answer as
     * {"resulType":8001,"age":...,"isChild":...,"accept":...}.
     */
    public static void showUserPrivateInfoUI(final String gameObject, final String callbackName, String appKey) {
        YLog.i("Yodo1SDK, Unity call Android --- dialogShowUserConsent ...");
        // The activity is read at call time and not checked for null here, unlike showAlert and
        // exit.
        Yodo1Game.showUserPrivateInfoUI(UnityYodo1SDK.getActivity(), appKey, new Yodo1LicenseCallback() {
            @Override
            public void onResult(int age, boolean isChild, boolean accept) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("resulType", 8001);
                    obj.put("age", age);
                    obj.put("isChild", isChild);
                    obj.put("accept", accept);
                    UnityYodo1SDK.unitySendMessage(gameObject, callbackName, obj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static String getTermsLink() {
        return Yodo1GameUtils.getTermsLink();
    }

    public static String getPolicyLink() {
        return Yodo1GameUtils.getPolicyLink();
    }

    /**
     * Wraps the agreement query result in a "data" object with snake_case keys under "resulType"
     * 8002; nothing is queried or sent when no activity is stored.
     */
    public static void queryUserAgreementHasUpdate(final String gameObject, final String callbackName) {
        final Activity activity = UnityYodo1SDK.getActivity();
        if (activity != null) {
            Yodo1Game.queryUserAgreementHasUpdate(activity, new Yodo1QueryUserAgreementCallback() {
                @Override
                public void onResult(boolean isUpdate, int limitAge, String urlTerms, String urlPrivacy) {
                    try {
                        JSONObject data = new JSONObject();
                        // limitAge is sent as child_age_limit, and a null url leaves its key out
                        // of the JSON.
                        data.put("is_update", isUpdate);
                        data.put("child_age_limit", limitAge);
                        data.put("url_terms", urlTerms);
                        data.put("url_privacy", urlPrivacy);
                        JSONObject obj = new JSONObject();
                        obj.put("resulType", 8002);
                        obj.put("data", data);
                        UnityYodo1SDK.unitySendMessage(gameObject, callbackName, obj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
