/*
 * Fetches a game's online configuration from a configuration service, keeps it on the device, and
 * falls back to a static CDN file when the service fails. init stores the app key and context and
 * resets the saved data identifier when the app key, package or version name has changed;
 * initConfig records rounded coordinates. getOnlineConfig, throttled to one request per 20
 * minutes, starts a worker thread that refreshes the identifiers, builds a signed JSON body and
 * posts it. Results go to a cache file and shared preferences, which getConfigParam, getJsonData,
 * getJsonTestData and getReportFields read back.
 */
package com.drateno.onlineconfig;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.TextUtils;

import com.drateno.android.ops.net.HttpListener;
import com.drateno.android.ops.net.HttpStringListener;
import com.drateno.android.ops.net.Yodo1HttpManage;
import com.drateno.android.ops.net.Yodo1RequestListener;
import com.drateno.android.ops.net.Yodo1SDKResponse;
import com.drateno.nohttp.NoHttp;
import com.drateno.nohttp.rest.Request;
import com.drateno.nohttp.rest.Response;
import com.drateno.sdk.kit.MD5EncodeUtil;
import com.drateno.sdk.kit.SysUtils;
import com.drateno.sdk.kit.YLog;
import com.drateno.sdk.kit.Yodo1DeviceUtils;
import com.drateno.sdk.kit.Yodo1PermissonUtils;
import com.drateno.sdk.kit.Yodo1SdkUtils;
import com.drateno.sdk.kit.Yodo1SharedPreferences;

import java.util.Locale;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holding the app key, the identifiers sent with each request, the last coordinates and
 * parsed copies of the cached data; init must succeed before getOnlineConfig does anything.
 */
public class Yodo1OnlineConfig {

    private static final String TAG = "[Yodo1OnlineConfig] ";

    // 游戏参数配置-post请求数据
    private static final String KEY_GAME_APP_KEY = "game_appkey";
    private static final String KEY_GAME_VERSION_NAME = "game_version";
    private static final String KEY_GAME_PACKAGE_NAME = "game_packagename";
    private static final String KEY_GAME_CHANNEL_CODE = "game_channelcode";

    // 游戏参数配置-返回返回
    private static final String KEY_DATA_IDENTIFER = "data_identifer";
    /**
     * Preference keys for values the server returns; the TTL and fetch timestamp are compared in
     * checkIdentifier to decide when the location identifier expires.
     */
    private static final String KEY_LOCATION_IDENTIFER = "location_identifer";
    private static final String KEY_LOCATION_IDENTIFER_TTL = "location_identifer_ttl";
    private static final String KEY_TIMESTAMP_GET_DATA = "timestamp_getdata";
    private static final String KEY_ONLINE_CONFIG_TEST_DEVICE = "OnlineConfigParams_TestDevice";
    private static final String KEY_ONLINE_CONFIG_TEST_DEVICE_SOURCE = "OnlineConfigParams_TestDeviceSource";
    private static final String KEY_ONLINE_CONFIG_TEST_INFO = "OnlineConfigParams_TestInfo";
    private static final String KEY_ONLINE_CONFIG_REPORT_FIELDS = "report_fields";

    // 游戏参数配置-param
    private static final String KEY_CACHE_FILE_JSON = "onlineconfig";

    // 游戏参数配置-request url（非上报服务器）
    private static final String URL_ONLINE_CONFIG_PRODUCT = "https://olc.config-service.example/config/getDataV2/";
    /**
     * CDN base; getCdnOnlineConfig appends the MD5 of the app key and ".json" to build the file
     * URL.
     */
    private static final String URL_ONLINE_CONFIG_CDN = "https://ocd.config-cdn.example/configfiles/";

    /**
     * Target of the main POST, replaceable through setBuildEnvironment; the CDN URL is not
     * affected by it.
     */
    private String buildEnvUrl = URL_ONLINE_CONFIG_PRODUCT;

    /**
     * 单例模式
     */
    @SuppressLint("StaticFieldLeak")
    private volatile static Yodo1OnlineConfig instance;

    /**
     * 上下文
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    /**
     * Set by init and cleared by onDestroy; getOnlineConfig returns at once while it is false.
     */
    private boolean initialized = false;
    private String appKey;

    /**
     * Filled by checkIdentifier on the worker thread just before getRequestBody reads them, so
     * they are only current during a request.
     */
    private String dataIdentifier;
    private String locationIdentifier;

    /**
     * Static, so the 20-minute throttle in getOnlineConfig holds for the process; it is zero until
     * the first request and reset to zero by onDestroy or a non-10 failure.
     */
    private static long lastRequestTime = 0;

    /**
     * Lazily parsed caches of the config file and the stored test info; once set they are returned
     * as-is until onDestroy clears them.
     */
    private JSONObject dataObj = null;
    private JSONObject testObj = null;

    /**
     * Empty until getLocation finds a last known position; sent as-is in every request body.
     */
    private String locationLongitude = "";
    private String locationLatitude = "";

    /**
     * 单例模式(构造函数)
     */
    private Yodo1OnlineConfig() {

    }

    /**
     * Double-checked locking: the volatile field ensures a thread that sees a non-null instance
     * sees it fully built, and the lock stops two threads each creating one.
     */
    public static Yodo1OnlineConfig getInstance() {
        if (instance == null) {
            synchronized (Yodo1OnlineConfig.class) {
                if (instance == null) {
                    instance = new Yodo1OnlineConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Clears the throttle, the init flag, parsed caches and coordinates so that init can run
     * again; the context, app key, instance and everything stored on disk are kept.
     */
    public void onDestroy() {
        lastRequestTime = 0;
        initialized = false;
        dataObj = null;
        testObj = null;
        locationLongitude = "";
        locationLatitude = "";
    }

    /**
     * 设置Build环境
     *
     * @param envUrl 请求地址（正式或测试环境的URL）
     */
    public void setBuildEnvironment(String envUrl) {
        buildEnvUrl = envUrl;
    }

    /**
     * 获取 Url
     */
    private String getRequestUrl() {
        return buildEnvUrl;
    }

    /**
     * 获取 json 请求实体
     */
    private JSONObject getRequestBody() {
        // 参数
        String timestamp = System.currentTimeMillis() + "";

        // json实体
        JSONObject dataJson = new JSONObject();
        // Any exception while filling the body is logged and the partly filled object is still
        // returned, so the request is sent with whatever fields were set.
        try {
            // 游戏信息
            dataJson.put("game_appkey", appKey);

            // 客户端参数
            dataJson.put("device_id", Yodo1DeviceUtils.getDeviceId(context));
            dataJson.put("version", SysUtils.getVersionName(context));
            dataJson.put("channel", Yodo1SdkUtils.getPublishCode(context));
            dataJson.put("sdk_type", Yodo1SdkUtils.getSdkType(context));
            dataJson.put("sdk_version", Yodo1SdkUtils.getSdkVersion(context));

            // 唯一标识符
            dataJson.put("data_identifer", dataIdentifier);
            // Both identifiers come from checkIdentifier, which postRequest runs right before this
            // method; called without it they would still be null.
            dataJson.put("location_identifer", locationIdentifier);

            // 地理位置
            dataJson.put("location_lng", locationLongitude);
            dataJson.put("location_lat", locationLatitude);

            // 签名值：game_appkey+version+channel+timestamp+drateno ->md5 32
            dataJson.put("timestamp", timestamp);
            // The signature is the MD5 of app key + version name + publish code + timestamp +
            // "drateno", using the same timestamp sent in the body. The server can only verify it if
            // all of these match the values sent.
            dataJson.put("sign", getSign(appKey, SysUtils.getVersionName(context), Yodo1SdkUtils.getPublishCode(context), timestamp));
        } catch (Exception e) {
            YLog.d(TAG, e);
        }

        return dataJson;
    }

    /**
     * 字符串签名加密
     */
    private String getSign(String game_appkey, String version, String channel, String timestamp) {
        // The literal suffix is part of the signed text, so changing it or the field order would
        // produce a sign the server no longer accepts.
        return MD5EncodeUtil.MD5Encode(game_appkey + version + channel + timestamp + "drateno");
    }

    /**
     * 检查Identifier值
     */
    private void checkIdentifier() {
        // dataIdentifier
        String dataIdentifierTemp = Yodo1SharedPreferences.getString(context, Yodo1OnlineConfig.KEY_DATA_IDENTIFER);
        // Treats an empty value or the text "null" as no identifier, so the server receives "0".
        if (!TextUtils.isEmpty(dataIdentifierTemp)) {
            if ("null".equals(dataIdentifierTemp)) {
                dataIdentifierTemp = "0";
            }
        } else {
            dataIdentifierTemp = "0";
        }

        dataIdentifier = dataIdentifierTemp;

        // Even with a stored identifier, a missing or empty cache file forces "0", so the server
        // sends the full data again instead of assuming the device already has it.
        String onlineconfig = JsonCacheUtils.readJson(context, KEY_CACHE_FILE_JSON);
        if (TextUtils.isEmpty(onlineconfig)) {
            YLog.d(KEY_CACHE_FILE_JSON + ".json not exist ");
            dataIdentifier = "0";
        } else {
            YLog.d(KEY_CACHE_FILE_JSON + ".json exist " + onlineconfig.length());
        }

        // locationIdentifier
        locationIdentifier = Yodo1SharedPreferences.getString(context, Yodo1OnlineConfig.KEY_LOCATION_IDENTIFER);
        // The location identifier expires after a TTL in hours counted from the last successful
        // fetch; for example a TTL of "24" and a fetch 25 hours ago gives 90,000,000 ms >
        // 86,400,000 ms, so both identifiers are reset.
        if (!TextUtils.isEmpty(locationIdentifier)) {
            String locationIdentiferTtl = Yodo1SharedPreferences.getString(context, Yodo1OnlineConfig.KEY_LOCATION_IDENTIFER_TTL);
            String getDataTimestamp = Yodo1SharedPreferences.getString(context, Yodo1OnlineConfig.KEY_TIMESTAMP_GET_DATA);
            try {
                long timeTtl = Long.parseLong(locationIdentiferTtl);
                long getDataTime = Long.parseLong(getDataTimestamp);
                long nowTime = System.currentTimeMillis();
                // 超过 ttl（小时）则重置标识符
                if ((nowTime - getDataTime) > timeTtl * 60 * 60 * 1000) {
                    locationIdentifier = "";
                    dataIdentifier = "0";
                }
            } catch (NumberFormatException e) {
                locationIdentifier = "";
            }
        } else {
            locationIdentifier = "";
        }

        // put
        Yodo1SharedPreferences.put(context, Yodo1OnlineConfig.KEY_DATA_IDENTIFER, dataIdentifier);
        Yodo1SharedPreferences.put(context, Yodo1OnlineConfig.KEY_LOCATION_IDENTIFER, locationIdentifier);
    }

    /**
     * 进行post请求（异步）
     */
    private void postRequest(final HttpStringListener listener) {

        // 执行请求
        Runnable addRequestRunnable = new Runnable() {
            // Runs on a pool thread: saves the device ID, refreshes the identifiers, then posts,
            // in that order, because the body is built from the refreshed fields.
            public void run() {
                // The worker thread gets its own Looper before posting. loop() handles what was
                // posted to it and then returns, as the Looper is told to quit once idle, so the
                // pool thread is freed.
                Looper.prepare(); // 核心代码
                // 保存DeviceId信息、上传最新的数据
                Yodo1SharedPreferences.put(context, "YDEVICEID", Yodo1DeviceUtils.getDeviceId(context));
                checkIdentifier();

                Yodo1HttpManage.getInstance().post(getRequestUrl(), getRequestBody(), listener);
                Looper.myLooper().quitSafely();
                Looper.loop();// 核心代码
            }
        };
        // A new cached pool is created on every call; its thread ends once idle.
        Executors.newCachedThreadPool().execute(addRequestRunnable);
    }

    /**
     * 获取参数值
     *
     * @return JSONObject
     * @throws JSONException
     */
    public JSONObject getJsonData() throws JSONException {
        // Returns null before a context has been set by init or initConfig, and null when the
        // cache file is empty.
        if (context == null) {
            return null;
        }
        // Once parsed, the object is returned until onDestroy; a later fetch that rewrites the
        // cache file does not replace it here.
        if (dataObj != null) {
            return dataObj;
        }

        String onlineconfig = JsonCacheUtils.readJson(context, KEY_CACHE_FILE_JSON);
        if (!TextUtils.isEmpty(onlineconfig)) {
            dataObj = new JSONObject(onlineconfig);
        }
        return dataObj;
    }

    /**
     * 判断是否有data数据
     */
    public boolean hasData() {
        // Reads the file on each call rather than using dataObj, so it reflects the latest write.
        if (context == null) {
            return false;
        }

        String onlineconfig = JsonCacheUtils.readJson(context, KEY_CACHE_FILE_JSON);
        return !TextUtils.isEmpty(onlineconfig);
    }

    /**
     * 获取测试条件信息
     *
     * @return JSONObject
     * @throws JSONException
     */
    public JSONObject getJsonTestData() throws JSONException {
        // Reads stored test info once and caches it; an empty stored value (saved when the
        // response had no test_list) leaves the result null.
        if (testObj != null) {
            return testObj;
        }

        String testinfo = Yodo1SharedPreferences.getString(context, KEY_ONLINE_CONFIG_TEST_INFO);

        if (!TextUtils.isEmpty(testinfo)) {
            testObj = new JSONObject(testinfo);
        }
        return testObj;
    }

    /**
     * 保存显示是否为测试模式
     */
    private void saveTestModeData(JSONObject jsonObj) {
        // Missing fields are stored as false or "" through the opt getters.
        if (jsonObj == null) return;

        // 是否为测试设备
        Yodo1SharedPreferences.put(context, KEY_ONLINE_CONFIG_TEST_DEVICE, jsonObj.optBoolean("is_test_model"));

        // 条件判断方式
        Yodo1SharedPreferences.put(context, KEY_ONLINE_CONFIG_TEST_DEVICE_SOURCE, jsonObj.optString("device_source"));

        // 测试条件详情
        JSONObject testList = jsonObj.optJSONObject("test_list");
        Yodo1SharedPreferences.put(context, KEY_ONLINE_CONFIG_TEST_INFO, testList == null ? "" : testList.toString());
    }

    /**
     * 保存OC上报字段
     */
    private void saveReportFields(JSONObject jsonObj) {
        // A response without report_fields stores an empty string.
        if (jsonObj == null) return;

        // 获取上报字段
        JSONArray fields = jsonObj.optJSONArray("report_fields");
        Yodo1SharedPreferences.put(context, KEY_ONLINE_CONFIG_REPORT_FIELDS, fields == null ? "" : fields.toString());
    }

    /**
     * 获取OC上报字段
     */
    public JSONArray getReportFields() {
        // An empty stored value does not parse as a JSON array, so the exception is caught and
        // null is returned.
        String reportFields = Yodo1SharedPreferences.getString(context, KEY_ONLINE_CONFIG_REPORT_FIELDS);

        JSONArray array = null;
        try {
            array = new JSONArray(reportFields);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * 接口：获取在线参数
     */
    public void getOnlineConfig(final Yodo1OnlineConfigListener listener) {
        // Silently skipped until init has succeeded, so the listener is not called in that case.
        if (!initialized) {
            return;
        }
        // For example, a call 10 minutes after the previous request returns without calling the
        // listener; the time is recorded before posting so overlapping calls also stop.
        if (System.currentTimeMillis() - lastRequestTime < 20 * 60 * 1000 /* 20 minute */) {
            return;
        }
        lastRequestTime = System.currentTimeMillis();

        postRequest(new HttpStringListener(null) {
            @Override
            public void onSuccess(int what, String strResult, JSONObject jsonObj) {

                YLog.d(TAG + "onSuccess, error_code: " + what + ", error_message: " + strResult + ", jsonObj:" + jsonObj.toString());

                //data_identifer",心跳返回
                String data_identifer = jsonObj.optString("data_identifer");
                // location_identifer",请求提交
                String location_identifer = jsonObj.optString("location_identifer");
                String location_identifer_ttl = jsonObj.optString("location_identifer_ttl");

                Yodo1SharedPreferences.put(context, Yodo1OnlineConfig.KEY_DATA_IDENTIFER, data_identifer);
                // The server's location identifier is only adopted while none is stored, which
                // checkIdentifier arranges after the TTL expires or its values fail to parse.
                if (TextUtils.isEmpty(Yodo1SharedPreferences.getString(context, Yodo1OnlineConfig.KEY_LOCATION_IDENTIFER))) {// 位置唯一标识符
                    Yodo1SharedPreferences.put(context, Yodo1OnlineConfig.KEY_LOCATION_IDENTIFER, location_identifer);
                }
                Yodo1SharedPreferences.put(context, Yodo1OnlineConfig.KEY_LOCATION_IDENTIFER_TTL, location_identifer_ttl);

                // 获取在线参数时间戳
                Yodo1SharedPreferences.put(context, Yodo1OnlineConfig.KEY_TIMESTAMP_GET_DATA, System.currentTimeMillis() + "");

                // 保存在线参数json字符串
                JSONObject objData = jsonObj.optJSONObject("data");
                // The data object is written to the cache file that getJsonData, hasData and
                // getConfigParam read.
                JsonCacheUtils.writeJson(context, objData, KEY_CACHE_FILE_JSON);

                // 保存显示是否为测试模式
                saveTestModeData(jsonObj);

                // 保存 OC 上报字段
                saveReportFields(jsonObj);

                // 返回结果
                listener.getDataFinish(what, objData.toString());
            }

            @Override
            public void onFailure(int what, String error_message) {
                YLog.d(TAG + "onFailure, error_code: " + what + ", error_message: " + error_message);

                // Code 10 answers with the cached file contents, which may be empty; the throttle
                // stays set.
                if (what == 10) {
                    String onlineconfig = JsonCacheUtils.readJson(context, KEY_CACHE_FILE_JSON);
                    listener.getDataFinish(what, onlineconfig);
                } else {
                    // 其他异常
                    YLog.d(TAG + "获取在线参数异常, 需获取CDN静态参数...");

                    // Resetting the throttle lets the next getOnlineConfig call try the server
                    // again at once instead of waiting 20 minutes.
                    lastRequestTime = 0;
                    getCdnOnlineConfig(listener);
                }
            }
        });
    }

    /**
     * Turns the raw CDN response into the listener's result: result code 0 with new or cached
     * data, or -1 with an empty string when there is no body or parsing fails.
     */
    private void getCdnOnlineConfig(final Yodo1OnlineConfigListener listener) {
        getCdnOnlineConfig(new Yodo1RequestListener() {
            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {

                String resMsg = responseObject.getResponseString();
                YLog.d(TAG + "CDN onYodo1RequestComplete, the response string:" + resMsg);

                try {
                    if (resMsg != null) {
                        // All spaces are removed from the whole text before parsing, including any
                        // inside string values.
                        JSONObject jsonObj = new JSONObject(resMsg.replace(" ", ""));
                        // 对于同一个游戏，Data_identifer（数据唯一标识）， 若大于本地，则更新本地编辑，并返回 error_code = 0
                        String cdnDataIdentifier = jsonObj.optString("data_identifer");// 最新 data_identifer
                        // A missing local identifier counts as "0", so any positive CDN identifier
                        // wins on a first run.
                        String localDataIdentifier = Yodo1SharedPreferences.getString(context, KEY_DATA_IDENTIFER);// 本地 data_identifer
                        if (TextUtils.isEmpty(localDataIdentifier)) {
                            localDataIdentifier = "0";
                        }

                        // Compared as numbers: CDN "12" against local "10" saves the CDN data; a
                        // non-numeric value throws, is caught below and yields -1.
                        if (Long.parseLong(cdnDataIdentifier) > Long.parseLong(localDataIdentifier)) {
                            // 保存最新的 data_identifer
                            Yodo1SharedPreferences.put(context, KEY_DATA_IDENTIFER, cdnDataIdentifier);

                            // 保存在线参数json字符串
                            JSONObject objData = jsonObj.optJSONObject("data");
                            JsonCacheUtils.writeJson(context, objData, KEY_CACHE_FILE_JSON);

                            // 保存显示是否为测试模式
                            saveTestModeData(jsonObj);

                            // 保存 OC 上报字段
                            saveReportFields(jsonObj);

                            // 返回结果
                            listener.getDataFinish(0, objData.toString());
                        } else {
                            // 返回本地参数
                            String onlineconfig = JsonCacheUtils.readJson(context, KEY_CACHE_FILE_JSON);
                            listener.getDataFinish(0, onlineconfig);
                        }
                    } else {
                        listener.getDataFinish(-1, "");
                    }
                } catch (Exception e) {
                    YLog.d(TAG + "解析CDN静态参数异常, message: " + e.getMessage() + ", cause: " + e.getCause());
                    listener.getDataFinish(-1, "");
                }
            }
        });
    }

    private void getCdnOnlineConfig(final Yodo1RequestListener listener) {
        // The file name is derived from the app key alone, so every device running the same game
        // fetches the same file.
        final String requestUrl = URL_ONLINE_CONFIG_CDN + MD5EncodeUtil.MD5Encode(appKey) + ".json";
        Request<String> stringRequest = NoHttp.createStringRequest(requestUrl);

        YLog.d(TAG + "Connecting to the CDN configuration, the request url: " + stringRequest.url());

        // Success and failure both pass the wrapped response on, leaving the caller to tell them
        // apart by a null response string.
        Yodo1HttpManage.getInstance().connect(0, stringRequest, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                YLog.d(TAG + "Connect CDN configuration onSucceed, the response: " + response.get());
                listener.onYodo1RequestComplete(Yodo1HttpManage.getInstance().getResponseObject(0, response));
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                YLog.d(TAG + "Connect CDN configuration onFailed");
                listener.onYodo1RequestComplete(Yodo1HttpManage.getInstance().getResponseObject(0, response));
            }

        }, false);
    }

    /**
     * 获取在线参数值
     */
    public String getConfigParam(String key, String defaultValue) {
        // An empty string in the config counts as missing, so for example a key whose value is ""
        // still returns defaultValue.
        String result = defaultValue;
        try {
            JSONObject obj = getJsonData();
            if (obj != null && !TextUtils.isEmpty(obj.optString(key))) {
                result = obj.optString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        YLog.d(TAG + "getConfigParam " + key + " = " + result);
        return result;
    }

    /**
     * 初始化
     */
    public void init(Context context, String appKey) {
        // Rejected calls leave initialized false, so a later call with valid arguments can still
        // initialize.
        if (context == null) {
            return;
        }

        if (TextUtils.isEmpty(appKey)) {
            return;
        }

        if (initialized) {
            return;
        }

        // The flag is set before the stored values are checked, so a second call returns even
        // while this one is still running on another thread.
        initialized = true;
        this.appKey = appKey;
        Yodo1OnlineConfig.context = context;

        // 初始化本地参数
        {
            // Logs the app key, package, version, channel and SDK details; nothing here changes
            // state.
            YLog.v(TAG, "*********** Drateno Info ***********");
            YLog.v(TAG, "App Key: " + this.appKey);
            YLog.v(TAG, "AppPackageName: " + SysUtils.getPackageName(context));
            YLog.v(TAG, "AppVersionName: " + SysUtils.getVersionName(context));
            YLog.d(TAG, "Publish Channel: " + Yodo1SdkUtils.getPublishCode(context));
            YLog.v(TAG, "Sdk Type: " + Yodo1SdkUtils.getSdkType(context));
            YLog.v(TAG, "Sdk Version: " + Yodo1SdkUtils.getSdkVersion(context));
            YLog.d(TAG, "Sdk Mode: " + Yodo1SdkUtils.getSdkMode());
            YLog.v(TAG, "*********** Drateno Info ***********");
        }


        // 检查odc本地参数
        {
            // 获取本地 game_appkey 作对比，不一致需要重置 data_identifer 为 0
            String localAppKey = Yodo1SharedPreferences.getString(context, KEY_GAME_APP_KEY);
            String localAppPackageName = Yodo1SharedPreferences.getString(context, KEY_GAME_PACKAGE_NAME);
            String localAppVersionName = Yodo1SharedPreferences.getString(context, KEY_GAME_VERSION_NAME);

            // Each check resets the data identifier only when a value was stored before and
            // differs now; on a first run nothing is reset, and the channel code is saved but
            // never compared.
            if (!TextUtils.isEmpty(localAppKey) && !localAppKey.equals(this.appKey)) {
                Yodo1SharedPreferences.put(context, KEY_DATA_IDENTIFER, "0");
            }
            if (!TextUtils.isEmpty(localAppPackageName) && !localAppPackageName.equals(SysUtils.getPackageName(context))) {
                Yodo1SharedPreferences.put(context, KEY_DATA_IDENTIFER, "0");
            }
            if (!TextUtils.isEmpty(localAppVersionName) && !localAppVersionName.equals(SysUtils.getVersionName(context))) {
                Yodo1SharedPreferences.put(context, KEY_DATA_IDENTIFER, "0");
            }

            // 保存最新的 game_appkey
            Yodo1SharedPreferences.put(context, KEY_GAME_APP_KEY, appKey);
            Yodo1SharedPreferences.put(context, KEY_GAME_PACKAGE_NAME, SysUtils.getPackageName(context));
            Yodo1SharedPreferences.put(context, KEY_GAME_VERSION_NAME, SysUtils.getVersionName(context));
            Yodo1SharedPreferences.put(context, KEY_GAME_CHANNEL_CODE, Yodo1SdkUtils.getPublishCode(context));
        }
    }

    /**
     * 初始化参数
     */
    public void initConfig(Context context) {
        // Must run before getOnlineConfig for coordinates to be sent; without it the body carries
        // empty strings.
        Yodo1OnlineConfig.context = context;
        getLocation();
    }

    /**
     * 获取位置经纬度
     * getLatitude : 纬度 %.2f 保留两位小数
     * getLongitude : 经度 %.2f
     */
    @SuppressLint("MissingPermission")
    private void getLocation() {
        // Any exception, such as a missing location service, is logged and leaves the previous
        // coordinates unchanged.
        try {
            String[] PERMISSIONS_COARSE_LOCATION = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
            String[] PERMISSIONS_FINE_LOCATION = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            // Location is read only if one of the two permissions is declared in the manifest and
            // one is also granted at runtime.
            boolean declaresCoarse = Yodo1PermissonUtils.hasPermissionForManifest(context, PERMISSIONS_COARSE_LOCATION);
            boolean declaresFine = Yodo1PermissonUtils.hasPermissionForManifest(context, PERMISSIONS_FINE_LOCATION);

            if (declaresCoarse || declaresFine) {
                boolean grantedCoarse = Yodo1PermissonUtils.hasPermission(context, PERMISSIONS_COARSE_LOCATION);
                boolean grantedFine = Yodo1PermissonUtils.hasPermission(context, PERMISSIONS_FINE_LOCATION);

                if (grantedCoarse || grantedFine) {

                    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    // Uses only cached last known positions, trying GPS first and network second;
                    // if both are null the coordinates keep their earlier values.
                    Location location_gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location_gps != null) {
                        YLog.d(TAG + "getLocation 当前GPS定位经纬度为: getLatitude = " + location_gps.getLatitude() + ", getLongitude = " + location_gps.getLongitude());
                        // Coordinates are rounded to two decimals, for example 121.4737 becomes
                        // "121.47", always with a decimal point.
                        locationLongitude = String.format(Locale.US, "%.2f", location_gps.getLongitude());
                        locationLatitude = String.format(Locale.US, "%.2f", location_gps.getLatitude());
                    } else {
                        Location location_net = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location_net != null) {
                            YLog.d(TAG + "getLocation 当前网络定位经纬度为: getLatitude = " + location_net.getLatitude() + ", getLongitude = " + location_net.getLongitude());
                            locationLongitude = String.format(Locale.US, "%.2f", location_net.getLongitude());
                            locationLatitude = String.format(Locale.US, "%.2f", location_net.getLatitude());
                        }
                    }
                } else {
                    YLog.d(TAG + "getLocation 当前应用未授权获取到定位权限");
                }
            } else {
                YLog.d(TAG + "getLocation Manifest中缺少 ACCESS_COARSE_LOCATION 定位权限");
            }
        } catch (Exception e) {
            YLog.d(TAG + "getLocation 当前定位异常");
        }
    }
}
