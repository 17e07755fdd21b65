/*
 * Static getters for app and device facts: version code and name come from the app's PackageInfo,
 * language, region and time zone from the default Locale and TimeZone, and the model from Build.
 */
package com.eldatec.libs.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;
import java.util.TimeZone;

/**
 * App and device facts sent to the backends.
 */
public final class DeviceInfoRetriever {

    private DeviceInfoRetriever() {
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A missing package info gives 0 instead of failing.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * @return the version name, "" when unknown
     */
    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Empty when the default locale has no country.
     */
    public static String getRegionCode() {
        return Locale.getDefault().getCountry();
    }

    public static String getRegionTimezone() {
        // The zone's ID, for example "Europe/Paris", not an offset.
        return TimeZone.getDefault().getID();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The exception is the last argument, so Logger logs it as the throwable; callers then
            // see null and fall back.
            Logger.warn(DeviceInfoRetriever.class, "Could not retrieve package info", e);
            return null;
        }
    }
}
