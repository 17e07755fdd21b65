/*
 * Exposes static entry points to analytics. init reads a boolean manifest meta-data switch and
 * stores it in isOpen, and each later call checks that flag before forwarding to the single shared
 * helper. When the switch is off, calls only log, and the two getters return an empty string. init
 * must run before the other calls, since isOpen starts false.
 */
package com.drateno.sensor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.drateno.sdk.kit.SysUtils;
import com.drateno.sdk.kit.YLog;

import org.json.JSONObject;

public class Yodo1Sensor {
    /**
     * The helper is fetched when the class loads, so all static methods share the same instance.
     */
    private static Yodo1SensorHelper helper = Yodo1SensorHelper.getInstance();

    private static final String TAG = "[Yodo1Sensor] ";

    /**
     * Set only by init, so calls made before init are dropped as if the switch were off.
     */
    private static boolean isOpen = false;

    /**
     * 初始化数据分析sdk
     */
    public static void init(Context context) {
        YLog.d(TAG + "The Yodo1Sensor init  method is called...");
        // A repeated init re-reads the switch, but the helper itself refuses a second setup.
        if (checkSwitch(context)) {
            isOpen = true;
            YLog.d(TAG + "The sensor is turn on....");
            helper.init(context);
        } else {
            isOpen = false;
            YLog.d(TAG + "The sensor is turn off....");
        }
    }

    /**
     * 登陆
     *
     * @param loginId
     */
    public static void login(String loginId) {
        if (isOpen) {
            YLog.d(TAG + "The login method is called...");
            helper.login(loginId);
        } else {
            YLog.d(TAG + "The sensor is turn off...");
        }
    }

    /**
     * 退出登陆
     */
    public static void loginOut() {
        if (isOpen) {
            YLog.d(TAG + "The loginOut method is called...");
            helper.loginOut();
        } else {
            YLog.d(TAG + "The sensor is turn off...");
        }
    }

    /**
     * profileSet  记录用户属性
     *
     * @param properties
     */
    public static void profileSet(JSONObject properties) {
        if (isOpen) {
            YLog.d(TAG + "The profileSet method is called...");
            helper.profileSet(properties);

        } else {
            YLog.d(TAG + "The sensor is turn off...");
        }

    }

    /**
     * track  事件 记录
     *
     * @param eventId
     * @param properties json格式的
     */
    public static void track(String eventId, JSONObject properties) {
        if (isOpen) {
            YLog.d(TAG + "The track method is called...");
            helper.track(eventId, properties);
        } else {
            YLog.d(TAG + "The sensor is turn off...");
        }

    }

    /**
     * 获取AnonymousId
     *
     * @return
     */
    public static String getAnonymousId() {
        if (isOpen) {
            YLog.d(TAG + "The getAnonymousId method is called...");
            return helper.getAnonymousId();
        } else {
            YLog.d(TAG + "The sensor is turn off...");
            return "";
        }
    }

    /**
     * 获取loginId
     *
     * @return
     */
    public static String getLoginId() {
        if (isOpen) {
            YLog.d(TAG + "The getLoginId method is called...");
            return helper.getLoginId();
        } else {
            YLog.d(TAG + "The sensor is turn off...");
            return "";
        }
    }

    /**
     * Unlike the other methods, destroy skips the isOpen check and always reaches the helper.
     */
    public static void destroy() {
        YLog.d(TAG + "The onDestroy of activity life cycle method is called...");
        helper.onDestroy();
    }

    /**
     * 下面是判断sensor是否开启
     *
     *
     */
    private static boolean checkSwitch(Context context) {
        // Stays false when the package lookup throws, so a failed lookup also turns analytics off.
        boolean switchValueBoolean = false;
        try {
            ApplicationInfo info = context.getApplicationContext().getPackageManager()
                    .getApplicationInfo(SysUtils.getPackageName(context), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null) {
                YLog.d(TAG + "The metaData is null，turn off sensor");
                return false;
            } else {
                // A missing key yields the default false.
                switchValueBoolean = metaData.getBoolean("Y_SDK_SENSORS_SWITCH", false);

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return switchValueBoolean;
    }

}
