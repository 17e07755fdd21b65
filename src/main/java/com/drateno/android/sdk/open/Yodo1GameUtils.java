/*
 * Static facade for game code: each method reads device, channel, configuration or link values,
 * mostly through the builder's current activity, or starts a server request whose result it passes
 * back through a Yodo1ResultCallback. The server calls map any result other than success to Failed
 * and pass the message through unchanged. Link getters prefer values saved in shared preferences
 * and fall back to bundled license links, returning an empty string when no activity is set.
 */
package com.drateno.android.sdk.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.drateno.android.ops.net.Yodo1OPSBuilder;
import com.drateno.android.ops.usercenter.Yodo1OpsUserCenter;
import com.drateno.android.ops.utils.Yodo1OpsCallback;
import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.utils.YPrivacyUtils;
import com.drateno.android.sdk.utils.Yodo1LocaleUtils;
import com.drateno.sdk.adapter.callback.Yodo1ResultCallback;
import com.drateno.sdk.kit.SysUtils;
import com.drateno.sdk.kit.YLog;
import com.drateno.sdk.kit.Yodo1CommonUtils;
import com.drateno.sdk.kit.Yodo1DeviceUtils;
import com.drateno.sdk.kit.Yodo1OperatorUtils;
import com.drateno.sdk.kit.Yodo1PropertiesUtils;
import com.drateno.sdk.kit.Yodo1SdkUtils;
import com.drateno.sdk.kit.Yodo1SharedPreferences;

import java.lang.reflect.Method;

public class Yodo1GameUtils {

    /**
     * 获取设备 ID
     *
     * @param context Context
     * @return 设备 ID
     */
    public static String getDeviceId(Context context) {
        YLog.i("call Yodo1GameUtils getDeviceId ...");
        return Yodo1DeviceUtils.getDeviceId(context);
    }

    /**
     * Looks up a class by name through reflection and calls its static getDeviceId(Context);
     * returns null if the class or method is absent, the call fails, or it returns null, since
     * every exception is caught and logged.
     */
    public static String getTalkingDataDeviceId(Context context) {
        YLog.i("call Yodo1GameUtils getDeviceId ...");
        String deviceId = null;
        try {
            Class<?> TalkingDataSDKClass = Class.forName("com.tendcloud.tenddata.TalkingDataGA");
            Method getDeviceIdMethod = TalkingDataSDKClass.getMethod("getDeviceId", Context.class);
            // The null receiver is used because the method is invoked as static.
            deviceId = getDeviceIdMethod.invoke(null, context).toString();
        } catch (Exception e) {
            YLog.i("getTalkingDataDeviceId", e);
        }
        return deviceId;
    }

    /**
     * 获取地区列表，结果通过 callback 返回
     */
    public static void getRegionList(String groupCode, Yodo1ResultCallback callback) {
        YLog.i("call Yodo1GameUtils getRegionList ...");
        // The channel code comes from the builder and the app key from the OPS builder; a null
        // callback means the result is dropped.
        Yodo1OpsUserCenter.getInstance().getRegionList(Yodo1Builder.getInstance().getChannelCode(), Yodo1OPSBuilder.getInstance().getGameAppKey(), groupCode, new Yodo1OpsCallback() {
            @Override
            public void onResult(Yodo1OpsCallback.ResultCode resultCode, String msg) {
                // Defaults to Failed, so only an exact Success from the server side becomes
                // Success.
                Yodo1ResultCallback.ResultCode _resultCode = Yodo1ResultCallback.ResultCode.Failed;
                if (resultCode == Yodo1OpsCallback.ResultCode.Success) {
                    _resultCode = Yodo1ResultCallback.ResultCode.Success;
                }
                if (callback != null) {
                    callback.onResult(_resultCode, msg);
                }
            }
        });
    }

    //获取更新内容
    public static void getGameUpdataInfo(Yodo1ResultCallback callback) {
        YLog.i("call Yodo1GameUtils getGameUpdataInfo ...");
        // Uses the same result mapping as getRegionList: Success stays Success, anything else
        // becomes Failed.
        Yodo1OpsUserCenter.getInstance().userCenterGetGameUpdate(new Yodo1OpsCallback() {
            @Override
            public void onResult(Yodo1OpsCallback.ResultCode resultCode, String msg) {
                Yodo1ResultCallback.ResultCode _resultCode = Yodo1ResultCallback.ResultCode.Failed;
                if (resultCode == Yodo1OpsCallback.ResultCode.Success) {
                    _resultCode = Yodo1ResultCallback.ResultCode.Success;
                }
                if (callback != null) {
                    callback.onResult(_resultCode, msg);
                }
            }
        });
    }

    /**
     * 获取相关配置参数
     *
     * @param key 参数名
     * @return 参数值，为空时返回 "null"
     */
    public static String getConfigParameter(String key) {
        String value = Yodo1PropertiesUtils.getInstance().getBasicConfigValue(key);
        // Example: a missing key returns the four-character string "null", never a Java null, so
        // callers compare against that text.
        if (TextUtils.isEmpty(value))
            value = "null";
        return value;
    }

    public static String getChannelCode() {
        Activity activity = Yodo1Builder.getInstance().getActivity();
        // Derived from the current activity by a different utility than the publish code below, so
        // the two codes can differ.
        return Yodo1SdkUtils.getChannelCode(activity);
    }

    /**
     * Same value as getPublishChannelCode.
     */
    public static String getChannelCodePublish() {
        return getPublishChannelCode();
    }

    /**
     * 发布渠道Code
     */
    public static String getPublishChannelCode() {
        Activity activity = Yodo1Builder.getInstance().getActivity();
        return Yodo1SdkUtils.getPublishCode(activity);
    }

    public static String getVersionName() {
        Activity activity = Yodo1Builder.getInstance().getActivity();
        return SysUtils.getVersionName(activity);
    }

    public static String getMetaValueForKey(String key) {
        Activity activity = Yodo1Builder.getInstance().getActivity();
        return Yodo1CommonUtils.getMetedataStr(activity, key);
    }

    /**
     * 跳转应用市场链接
     *
     * @param url
     */
    public static void openReviewPage(String url) {
        YLog.i("call Yodo1GameUtils openReviewPage ...");
        Activity activity = Yodo1Builder.getInstance().getActivity();
        // Opens the link only when an activity exists and the publish channel code is
        // "GooglePlay"; otherwise the call does nothing.
        if (activity != null && getPublishChannelCode().equals("GooglePlay")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        }
    }

    public static String getCountryCode() {
        Activity activity = Yodo1Builder.getInstance().getActivity();
        String result = Yodo1DeviceUtils.getCountryCode(activity);
        YLog.i("call Yodo1GameUtils getCountryCode: " + result);
        return result;
    }

    public static String getSIM() {
        Activity activity = Yodo1Builder.getInstance().getActivity();
        // The operator type integer is returned as its decimal text, e.g. 2 becomes "2".
        int operatorType = Yodo1OperatorUtils.getOperatorType(activity);
        YLog.i("call Yodo1GameUtils getSIM: " + operatorType);
        return String.valueOf(operatorType);
    }

    public static void setLocalLanguage(Context context, String language) {
        YLog.d("call Yodo1Game saveSelectLanguage ... : " + language);
        // The choice is saved and applied only when it differs from the current locale, so
        // repeating the same language does nothing.
        if (Yodo1LocaleUtils.needUpdateLocale(context, language)) {
            Yodo1SharedPreferences.put(context, "Yodo1LocalLanguage", language);
            Yodo1LocaleUtils.updateLocale(context, language);
        }
    }

    public static String getTermsLink() {
        Activity activity = Yodo1Builder.getInstance().getActivity();
        // With no current activity there is nothing to read preferences from, so an empty string
        // is returned.
        if (activity == null) {
            return "";
        } else {
            String terms_link = Yodo1SharedPreferences.getString(activity, "drateno_terms_link");
            YLog.i("call Yodo1GameUtils getTermsLink: " + terms_link);
            // A saved link takes priority; the bundled terms license link is used only when none
            // is stored.
            if (TextUtils.isEmpty(terms_link)) {
                terms_link = YPrivacyUtils.getTermsLicense(activity);
            }
            return terms_link;
        }
    }

    public static String getPolicyLink() {
        Activity activity = Yodo1Builder.getInstance().getActivity();
        if (activity == null) {
            return "";
        } else {
            String policy_link = Yodo1SharedPreferences.getString(activity, "drateno_policy_link");
            YLog.i("call Yodo1GameUtils getPolicyLink: " + policy_link);
            // Same fallback as the terms link, using the bundled privacy license link.
            if (TextUtils.isEmpty(policy_link)) {
                policy_link = YPrivacyUtils.getPrivacyLicense(activity);
            }
            return policy_link;
        }
    }
}
