package com.eldatec.libs.remoteconfig;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.eldatec.libs.analytics.AnalyticsInfoRetriever;
import com.eldatec.libs.core.DeviceInfoRetriever;
import com.eldatec.libs.core.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds the remote config endpoint URL and its Authorization header value; the only state kept is
 * the last built URL.
 */
public class RemoteConfigUrl {
    // Last built URL, kept for debugging and testing purposes
    private static String lastUrl;

    private RemoteConfigUrl() {}

    /**
     * URL string encoding
     * @param string: string to encode
     * @return string encoded, "" if string is empty
     */
    private static String encode(String string)
    {
        // Null and empty input both give "", so a missing value still yields "key=" and never
        // "key=null".
        if (!TextUtils.isEmpty(string)) {
            try {
                // UTF-8 is always available in Java, so the catch only satisfies the checked
                // exception.
                return URLEncoder.encode(string, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.warn(RemoteConfigUrl.class, e);
            }
        }

        return "";
    }

    /**
     * Authorization param generator
     * @param debugMode if we use a test version or not
     * @return "Basic " followed by the b64 encoded decrypted credentials
     */
    static String getAuthProperty(boolean debugMode) {
        // encrypted credentials for debug/prod, decrypted with CipherUtils
        final String debugAuthCrypt = "bGe0+dYMdBe6KwUAFBA5eA==";
        final String prodAuthCrypt = "DUqmyGSGcff6x3zk0IcEkUN6XP2AVFv7Ik9asTzqUus=";

        // Debug and release builds use different stored credentials, chosen only by the flag.
        String pass = CipherUtils.decrypt(debugMode ? debugAuthCrypt : prodAuthCrypt);
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        // NO_WRAP keeps the value on one line; a line break inside a header value would split the
        // header.
        return "Basic " + Base64.encodeToString(pass.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Returns null until the building overload has run at least once.
     */
    public static String get() {
        return lastUrl;
    }

    /**
     *
     * @param context application Context
     * @param params Params we pass to send
     * @param debugMode if we use a test version or not
     * @return URL API String that will be used to access backend with params given
     */
    static String get(Context context, @Nullable Map<String, String> params, boolean debugMode) {
        StringBuilder url = new StringBuilder();
        url.append(debugMode
                ? "https://rc-stag.config-service.example"
                : "https://rc.config-service.example");

        url.append("/config");

        String packageName = context.getPackageName();
        String platform = "android";
        int buildNumber = DeviceInfoRetriever.getAppVersionCode(context);
        String gameVersion = DeviceInfoRetriever.getAppVersionName(context);
        String libVersion = "1.1.0";
        String regionCode = DeviceInfoRetriever.getRegionCode();
        String languageCode = DeviceInfoRetriever.getLanguageCode();
        String deviceModel = DeviceInfoRetriever.getDeviceModel();

        String adid = AnalyticsInfoRetriever.getAdvertisingId(context);
        String activationDate = AnalyticsInfoRetriever.getActivationDate(context);
        String firstInstallUuid = AnalyticsInfoRetriever.getFirstInstallId(context);
        boolean freshInstall = AnalyticsInfoRetriever.isFirstRun(context);

        // Keeps the text before the first dash, e.g. "2.3.1-beta" becomes "2.3.1"; with no dash,
        // or a dash at index 0, the name is unchanged.
        int dashIndex = gameVersion.indexOf('-');
        if (dashIndex > 0) {
            gameVersion = gameVersion.substring(0, dashIndex);
        }


        // Numbers and booleans are appended as they are; every string value goes through encode.
        url.append("?bundle_id=" + encode(packageName))
           .append("&platform=" + encode(platform))
           .append("&build_n=" + buildNumber)
           .append("&game_v=" + encode(gameVersion))
           .append("&lib_v=" + encode(libVersion))
           .append("&os_v=" + Build.VERSION.SDK_INT)
           .append("&region=" + encode(regionCode))
           .append("&language=" + encode(languageCode))
           .append("&device_type=" + encode(deviceModel))
           .append("&adid=" + encode(adid))
           .append("&activation_date=" + encode(activationDate))
           .append("&fiu=" + encode(firstInstallUuid))
           .append("&fresh_install=" + freshInstall);

        if (params != null) {
            for(Map.Entry<String, String> param : params.entrySet()) {
                // Keys are appended as given, so they must already be URL-safe; only values are
                // escaped. Extra params follow the fixed ones in the map's iteration order.
                url.append("&" + param.getKey() + '=' + encode(param.getValue()));
            }
        }

        // Stored before returning so that get() reports this exact URL.
        lastUrl = url.toString();
        return lastUrl;

    }
}
