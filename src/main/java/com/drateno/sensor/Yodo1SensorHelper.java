/*
 * Wraps the analytics library for the facade. init configures the library once, choosing the
 * receiving address and debug mode from manifest meta-data. It then registers properties attached
 * to every event and records a startup event. The static isInit flag gates every other public
 * method, so calls before init only log, and the getters return an empty string. The instance is
 * created lazily on first request, and after configuration the library is reached through its
 * no-argument sharedInstance().
 */
package com.drateno.sensor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.sensorsdata.analytics.android.minisdk.Yodo1SensorsDataAPI;
import com.sensorsdata.analytics.android.minisdk.util.JSONUtils;
import com.drateno.sdk.kit.SysUtils;
import com.drateno.sdk.kit.YLog;
import com.drateno.sdk.kit.Yodo1CommonUtils;
import com.drateno.sdk.kit.Yodo1PropertiesUtils;
import com.drateno.sdk.kit.Yodo1SdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据分析sdk
 *
 */
public class Yodo1SensorHelper {

    private static final String TAG = "[Yodo1SensorHelper] ";

    /**
     * Read from meta-data in init and also consulted by getDataUrl, so it must be set before the
     * url is looked up.
     */
    private boolean debug = false;

    /**
     * Empty unless debug mode is on and meta-data supplies a debug address.
     */
    private String url = null;

    private static Yodo1SensorHelper instance = null;


    private  static boolean  isInit = false;


    /**
     * Used whenever debug is off, and in debug mode when no debug address is configured.
     */
    private String releaseUrl = "https://analytics.example/sa?project=production&token=YOUR_SENSORS_TOKEN";

    private Yodo1SensorHelper() {

    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static Yodo1SensorHelper getInstance() {
        if (instance == null) {
            instance = new Yodo1SensorHelper();
        }
        return instance;
    }

    /**
     * 初始化数据分析sdk
     */
    public void init(Context context) {
        if (isInit) {
            Log.d(TAG, "sensor 禁止多次初始化 ");
            return;
        }
        // The flag is raised before setup, so a second call returns at once and the helper methods
        // called below pass their own isInit guards.
        isInit = true;
        Log.d(TAG, "The sensor init is called...");

        // Order matters: getDataUrl reads debug, so swapping these two lines would always yield an
        // empty url.
        debug = getDebugState(context);
        url = getDataUrl(context);

        // There are three cases. Debug with no custom url uses releaseUrl with DEBUG_AND_TRACK.
        // Debug with a meta-data url uses that url with DEBUG_AND_TRACK. Non-debug uses releaseUrl
        // with DEBUG_OFF.
        if (debug) {
            if (TextUtils.isEmpty(url)) {
                Log.d(TAG, " 神策功能debug状态 ：true    数据接收地址1 = " + releaseUrl);
                Yodo1SensorsDataAPI.sharedInstance(context, releaseUrl, Yodo1SensorsDataAPI.DebugMode.DEBUG_AND_TRACK);
            } else {
                Log.d(TAG, " 神策功能debug状态 ：true    数据接收地址2 ： " + url);
                Yodo1SensorsDataAPI.sharedInstance(context, url, Yodo1SensorsDataAPI.DebugMode.DEBUG_AND_TRACK);
            }
        } else {
            Log.d(TAG, " 神策功能debug状态 ：false    数据接收地址 ： " + releaseUrl);
            Yodo1SensorsDataAPI.sharedInstance(context, releaseUrl, Yodo1SensorsDataAPI.DebugMode.DEBUG_OFF);
        }

        registerSuperProperties(context);
        trackAppStartup();

    }

    /**
     * 注册公共属性事件
     *
     * @param context
     */
    private void registerSuperProperties(Context context) {
        if (!isInit) {
            YLog.d(TAG + "sensor 没有初始化 无法registerSuperProperties ");
            return;
        }
        Log.d(TAG, " registerSuperProperties  is call ");
        try {
            JSONObject registerSuperProperties = new JSONObject();
            // Concatenating with an empty string turns a null result into the text "null", so the
            // key is still stored rather than dropped by put.
            registerSuperProperties.put("gameName", "" + SysUtils.getAppName(context));
            registerSuperProperties.put("gameVersion", "" + SysUtils.getVersionName(context));
            registerSuperProperties.put("gameBundleId", "" + SysUtils.getPackageName(context));
            registerSuperProperties.put("sdkType", "" + Yodo1SdkUtils.getSdkType(context));
            registerSuperProperties.put("sdkVersion", "" + Yodo1SdkUtils.getSdkVersion(context));
            registerSuperProperties.put("masVersion", "" + Yodo1SdkUtils.getMasSdkVersion(context));
            String channelCode;
            // The channel code comes from the meta-data key when that is non-empty, otherwise from
            // the basic config value.
            if (
                !TextUtils.isEmpty(Yodo1CommonUtils.getMetedataStr(context, "Yodo1ChannelCode"))) {
                channelCode =
                    "" + Yodo1CommonUtils.getMetedataStr(context, "Yodo1ChannelCode");
            }else
                channelCode =
                    "" + Yodo1PropertiesUtils.getInstance().getBasicConfigValue("CHANNEL_CODE_PUBLISH");
            registerSuperProperties.put("publishChannelCode",
                channelCode
                );
            Log.i(TAG, " registerSuperProperties content :\n" + JSONUtils.formatJson(registerSuperProperties.toString()));
            Yodo1SensorsDataAPI.sharedInstance().registerSuperProperties(registerSuperProperties);

        } catch (Exception e) {
            YLog.d(TAG + " registerSuperProperties  Exception e : " + e.getMessage());
        }
    }

    /**
     * track  应用启动事件
     */
    private void trackAppStartup() {
        JSONObject startupProperties = new JSONObject();
        // The start time is sent as epoch milliseconds in string form; for example, 1234 ms
        // becomes "1234".
        long time = System.currentTimeMillis();
        try {
            startupProperties.put("startTime", "" + time);
            // Goes through the public track method, so its guards apply; this is the one event
            // sent from init.
            track("startup", startupProperties);
            YLog.d(TAG + " track event : startup");
        } catch (JSONException e) {
            YLog.d(TAG + " track startup error to sensor : " + e.getMessage());
        }
    }

    /**
     * profileSet  记录用户属性
     *
     * @param properties
     */
    public void profileSet(JSONObject properties) {
        if (!isInit) {
            YLog.d(TAG + "profileSet fail : sensor 没有初始化 无法记录用户属性");
            return;
        }
        try {
            // A null property object is logged and dropped rather than passed to the library.
            if (properties != null) {
                Yodo1SensorsDataAPI.sharedInstance().profileSet(properties);
            } else {
                YLog.d(TAG + "profileSet fail : properties is null  ");
            }
        } catch (Exception e) {
            YLog.d(TAG + " profileSet  Exception e : " + e.getMessage());
        }
    }

    /**
     * track  事件 记录
     *
     * @param eventId
     * @param properties json格式的
     */
    public void track(String eventId, JSONObject properties) {
        if (!isInit) {
            YLog.d(TAG + "sensor 没有初始化 无法track eventId ： " + eventId);
            return;
        }
        try {
            // An empty or null event name, or a null property object, drops the event; an empty
            // JSONObject is still sent.
            if (TextUtils.isEmpty(eventId) || properties == null) {
                YLog.d(TAG + " eventId is null or properties is null ");
                return;
            } else
                Yodo1SensorsDataAPI.sharedInstance().track(eventId, properties);
        } catch (Exception e) {
            YLog.d(TAG + " track  Exception e : " + e.getMessage());
        }
    }

    /**
     * 登陆
     *
     * @param loginId
     */
    public void login(String loginId) {
        if (!isInit) {
            YLog.d(TAG + "login fail : sensor 没有初始化 无法记录用户属性");
            return;
        }
        // loginId is passed on as given, with no null or empty check here.
        Yodo1SensorsDataAPI.sharedInstance().login(loginId);
    }

    /**
     * 退出登陆
     */
    public void loginOut() {
        if (!isInit) {
            YLog.d(TAG + "loginOut fail : sensor 没有初始化 无法记录用户属性");
            return;
        }
        Yodo1SensorsDataAPI.sharedInstance().logout();
    }

    /**
     * 获取loginId
     *
     * @return
     */
    public String getLoginId() {
        if (!isInit) {
            YLog.d(TAG + "getLoginId fail : sensor 没有初始化 无法记录用户属性");
            return "";
        }
        return Yodo1SensorsDataAPI.sharedInstance().getLoginId();
    }

    /**
     * 获取AnonymousId
     *
     * @return
     */
    public String getAnonymousId() {
        if (!isInit) {
            YLog.d(TAG + "getAnonymousId fail : sensor 没有初始化 无法记录用户属性");
            return "";
        }
        return Yodo1SensorsDataAPI.sharedInstance().getAnonymousId();
    }

    /**
     * Only logs; nothing is released.
     */
    public void onDestroy() {
        YLog.d(TAG + "The onDestroy of  method is called...");
    }

    /**
     * 获取debug状态
     *
     * @param context
     * @return
     */
    private boolean getDebugState(Context context) {
        boolean isDebug = false;
        YLog.d(TAG + "The getDebugState method is called...");
        try {
            // A failed lookup or absent meta-data leaves isDebug false, so debug stays off.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(SysUtils.getPackageName(context), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null) {
                YLog.d(TAG + "The metaData is null，sensor turn off debug ");
            } else {
                isDebug = metaData.getBoolean("Y_SDK_SENSORS_DEBUG_SWITCH", false);

            }
        } catch (PackageManager.NameNotFoundException e) {
            YLog.d(TAG + "getDebugState NameNotFoundException  e ： " + e.getMessage());
        }
        return isDebug;
    }

    /**
     * 获取数据接口url
     *
     * @param context
     * @return
     */
    private String getDataUrl(Context context) {
        YLog.d(TAG + "The getDataUrl method is called...");
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(SysUtils.getPackageName(context), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null) {
                YLog.d(TAG + "The metaData is null，miss sensor url ");
            } else if (debug) {
                return metaData.getString("Y_SDK_SENSORS_DEBUG_URL", "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            YLog.d(TAG + "getDataUrl NameNotFoundException  e ： " + e.getMessage());
        }
        return "";
    }

}
