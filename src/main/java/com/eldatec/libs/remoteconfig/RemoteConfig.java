/*
 * Keeps a typed configuration value per key: callers first register a default, whose runtime class
 * decides how the same key is later read from downloaded JSON. An update downloads JSON on an
 * AsyncTask, lets each registered UpdateCallback veto it, then stores the raw text with the app
 * version and time in private SharedPreferences and re-reads every key it names into the in-memory
 * cache. onStart runs an update only outside passive mode and when the app version changed or the
 * interval has passed, and listeners hear of start, finish, failure or that no update was needed.
 * JSON stored in an earlier session is applied to each default as it is defined.
 */
package com.eldatec.libs.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.eldatec.libs.analytics.AnalyticsManager;
import com.eldatec.libs.core.Logger;
import com.eldatec.libs.secnet.TFGSecureUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main remote data container. Keeps records for each data type
 * having these requisites:
 * <ul>
 * <li>Default value defined</li>
 * <li>Reserved JSON field name</li>
 * </ul>
 * Any data type must be known in order to read from JSON
 * properly. This class stores records regarding current data
 * type in a map and retrieves the data based on the type,
 * default value and key. The downloaded JSON is persisted
 * in a private Shared Preference.
 */
public class RemoteConfig {

    private static final String SHARED_PREFS_NAME = "com.eldatec.libs.remoteconfig";
    private static final String SHARED_PREFS_ATTR_LAST_UPDATE_TIME = "lut";
    private static final String SHARED_PREFS_ATTR_LAST_APP_VERSION = "lav";
    private static final String SHARED_PREFS_ATTR_FILE = "rcd";

    /**
     * Notified of update progress; setData iterates this list directly while the background task
     * iterates a copy.
     */
    private final List<UpdateListener> listeners = new ArrayList<>();
    /**
     * Asked for extra request parameters before the download and for approval of the parsed JSON
     * after it.
     */
    private final List<UpdateCallback> callbacks = new ArrayList<>();
    private final Context context;
    private final long updateIntervalMillis;
    private final SharedPreferences sharedPrefs;
    private final String currentAppVersion;
    /**
     * Current value per key: the default until remote data replaces it; also holds null entries
     * for JSON keys that never got a default.
     */
    private final Map<String, Object> dataCache = new HashMap<>();
    /**
     * Runtime class of each default; its presence is what getData checks, and it tells
     * readDataFromJson which class Gson should build for custom types.
     */
    private final Map<String, Class<?>> dataTypeCache = new HashMap<>();
    private boolean passiveModeEnabled;
    /**
     * Set by forceUpdate and cleared by setData or by the task's failure path, so a second
     * forceUpdate during a download is ignored; volatile because the background thread clears it.
     */
    private volatile boolean updateRunning;
    private boolean debug;

    RemoteConfig(Context context, long updateIntervalMillis, boolean passiveModeEnabled) {
        if (context == null)
            throw new IllegalArgumentException("Context cannot be null");

        if (updateIntervalMillis <= 0)
            throw new IllegalArgumentException("Interval must be greater than 0");

        // The application context is kept so the object can outlive an Activity passed in.
        this.context = context.getApplicationContext();
        this.updateIntervalMillis = updateIntervalMillis;

        this.sharedPrefs = this.context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        // Read once; an empty string if the package lookup fails.
        this.currentAppVersion = retrieveCurrentAppVersion(this.context);

        this.passiveModeEnabled = passiveModeEnabled;
    }

    private static String retrieveCurrentAppVersion(Context context) {
        String currentAppVersion = "";
        try {
            currentAppVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn(RemoteConfig.class, "Could not retrieve app version", e);
        }
        return currentAppVersion;
    }

    /**
     * @deprecated use {@link RemoteConfigBuilder} instead.
     */
    @Deprecated
    public RemoteConfig(Context context, long updateIntervalMillis, AnalyticsManager analyticsManager) {
        // A null analytics manager turns on passive mode, so onStart never downloads.
        this(context, updateIntervalMillis, analyticsManager == null);
    }

    public synchronized boolean hasDefaultValue(String key) {
        // Both maps are needed; clearData empties both, so it removes defaults too.
        return dataTypeCache.containsKey(key)
                && dataCache.containsKey(key);
    }

    /**
     * Defines a default value for a given key and records its type. If remote
     * data was already downloaded, the remote value replaces the default.
     */
    public synchronized <T> void defineDefaultValue(String key, T value) {
        // value must be non-null because its runtime class is recorded; for example 5 records
        // Integer, and later JSON for this key is read with getInt.
        dataTypeCache.put(key, value.getClass());
        dataCache.put(key, value);

        // When JSON was stored earlier, the default is overlaid at once: a missing key leaves the
        // default, a present one replaces or merges into it.
        if (getLastUpdateData() != null)
            dataCache.put(key, readDataFromJson(key));
    }

    /**
     * Forces the download and processing of remote data. If an update is
     * already running, the call is ignored.
     */
    public synchronized void forceUpdate() {
        // A call during a running update does not notify listeners.
        if (updateRunning) {
            Logger.warn(this, "Cannot update: already running");
            return;
        }

        updateRunning = true;
        new UpdateTask().execute();
    }

    /**
     * Retrieves the data based on key (ensures that a default value
     * has been defined for it).
     */
    public synchronized <T> T getData(String key) {
        if (!dataTypeCache.containsKey(key)) {
            // Keys present only in downloaded JSON also throw here, because only
            // defineDefaultValue fills the type map.
            throw new DefaultValueNotDefinedException(key);
        }
        // Unchecked cast: asking for the wrong type fails with ClassCastException at the caller,
        // not here.
        return (T) dataCache.get(key);
    }

    /**
     * Removes everything, including default values.
     */
    public synchronized void clearData() {
        Logger.log(this, "Clearing data");
        // Also drops the stored version and time, so afterwards checkUpdatePossible returns true
        // and the next onStart downloads unless passive mode is on.
        sharedPrefs.edit().clear().apply();
        dataCache.clear();
        dataTypeCache.clear();
    }

    /**
     * Triggers update task if necessary.
     */
    public void onStart() {
        updateIfNecessary();
    }

    private boolean checkUpdatePossible() {
        long lastUpdateDate = getLastUpdateTime();
        // Example with a 2-hour interval: same version and last update 1 hour ago gives false; 3
        // hours ago, a changed version, or a stored time of 0 gives true.
        return !currentAppVersion.equals(getLastUpdateAppVersion())
                ||
                (System.currentTimeMillis() - lastUpdateDate > updateIntervalMillis);
    }

    private String getLastUpdateAppVersion() {
        return sharedPrefs.getString(SHARED_PREFS_ATTR_LAST_APP_VERSION, "");
    }

    private String getLastUpdateData() {
        return sharedPrefs.getString(SHARED_PREFS_ATTR_FILE, null);
    }

    public long getLastUpdateTime() {
        return sharedPrefs.getLong(SHARED_PREFS_ATTR_LAST_UPDATE_TIME, 0);
    }

    /**
     * Picks the parser from the runtime type of the value currently cached for the key and returns
     * a new value, or the same object after merging. A key absent from the JSON, or a type not
     * listed below, returns the cached value unchanged; any parse error, such as text where an
     * Integer is expected, is logged and also falls back to the cached value.
     */
    @SuppressWarnings("unchecked")
    private <T> T readDataFromJson(String key) {
        try {
            String rawJson = getLastUpdateData();

            if (rawJson != null) {
                JSONObject jsonObject = new JSONObject(rawJson);

                T defaultValue = (T) dataCache.get(key);
                if (jsonObject.has(key)) {
                    // Custom types are parsed by Gson into the recorded class and merged into the
                    // existing object, so the cached instance is changed in place.
                    if (defaultValue instanceof RemoteConfigCustomDataType) {
                        Class<?> type = dataTypeCache.get(key);

                        Gson gson = new Gson();
                        T tmpObject = (T)gson.fromJson(jsonObject.getJSONObject(key).toString(), type);
                        if (defaultValue == null) {
                            defaultValue = tmpObject;
                        } else {
                            ((RemoteConfigCustomDataType) defaultValue).mergeData(tmpObject);
                        }
                    } else if (defaultValue instanceof String) {
                        defaultValue = (T) jsonObject.getString(key);
                    } else if (defaultValue instanceof Integer) {
                        defaultValue = (T) Integer.valueOf(jsonObject.getInt(key));
                    } else if (defaultValue instanceof Long) {
                        defaultValue = (T) Long.valueOf(jsonObject.getLong(key));
                    } else if (defaultValue instanceof Float) {
                        // JSON numbers are read as doubles and narrowed, so 0.1 becomes the
                        // nearest float.
                        defaultValue = (T) Float.valueOf((float) jsonObject.getDouble(key));
                    } else if (defaultValue instanceof Double) {
                        defaultValue = (T) Double.valueOf(jsonObject.getDouble(key));
                    } else if (defaultValue instanceof Boolean) {
                        defaultValue = (T) Boolean.valueOf(jsonObject.getBoolean(key));
                    } else if (defaultValue instanceof int[]) {
                        // Arrays are rebuilt at the JSON array's length, not the default's:
                        // default {1, 2} with JSON [5, 6, 7] yields {5, 6, 7}; an element of the
                        // wrong type throws and the whole key keeps its old value.
                        JSONArray jsonArray = jsonObject.getJSONArray(key);
                        defaultValue = (T) new int[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++)
                            ((int[])defaultValue)[i] = jsonArray.getInt(i);
                    } else if (defaultValue instanceof Integer[]) {
                        JSONArray jsonArray = jsonObject.getJSONArray(key);
                        defaultValue = (T) new Integer[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++)
                            ((Integer[])defaultValue)[i] = jsonArray.getInt(i);
                    } else if (defaultValue instanceof String[]) {
                        JSONArray jsonArray = jsonObject.getJSONArray(key);
                        defaultValue = (T) new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++)
                            ((String[])defaultValue)[i] = jsonArray.getString(i);
                    } else if (defaultValue instanceof float[]) {
                        JSONArray jsonArray = jsonObject.getJSONArray(key);
                        defaultValue = (T) new float[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++)
                            ((float[])defaultValue)[i] = (float) jsonArray.getDouble(i);
                    } else if (defaultValue instanceof Float[]) {
                        JSONArray jsonArray = jsonObject.getJSONArray(key);
                        defaultValue = (T) new Float[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++)
                            ((Float[])defaultValue)[i] = (float) jsonArray.getDouble(i);
                    } else if (defaultValue instanceof double[]) {
                        JSONArray jsonArray = jsonObject.getJSONArray(key);
                        defaultValue = (T) new double[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++)
                            ((double[])defaultValue)[i] = jsonArray.getDouble(i);
                    } else if (defaultValue instanceof Double[]) {
                        JSONArray jsonArray = jsonObject.getJSONArray(key);
                        defaultValue = (T) new Double[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++)
                            ((Double[])defaultValue)[i] = jsonArray.getDouble(i);
                    } else if (defaultValue instanceof long[]) {
                        JSONArray jsonArray = jsonObject.getJSONArray(key);
                        defaultValue = (T) new long[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++)
                            ((long[])defaultValue)[i] = jsonArray.getLong(i);
                    } else if (defaultValue instanceof Long[]) {
                        JSONArray jsonArray = jsonObject.getJSONArray(key);
                        defaultValue = (T) new Long[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++)
                            ((Long[])defaultValue)[i] = jsonArray.getLong(i);
                    } else if (defaultValue instanceof boolean[]) {
                        JSONArray jsonArray = jsonObject.getJSONArray(key);
                        defaultValue = (T) new boolean[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++)
                            ((boolean[])defaultValue)[i] = jsonArray.getBoolean(i);
                    } else if (defaultValue instanceof Boolean[]) {
                        JSONArray jsonArray = jsonObject.getJSONArray(key);
                        defaultValue = (T) new Boolean[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++)
                            ((Boolean[])defaultValue)[i] = jsonArray.getBoolean(i);
                    }
                }
                return defaultValue;
            }
        } catch (Exception e) {
            Logger.warn(this, e);
        }

        // Reached when no JSON is stored or after an exception.
        return (T) dataCache.get(key);
    }

    /**
     * Parses the data in JSON, persists it and stores each field in the
     * data cache, for further use in the library.
     */
    public synchronized void setData(@Nullable String rawJson) throws JSONException {

        // Parsed before any state changes, so malformed text throws JSONException and nothing is
        // saved or notified here.
        JSONObject jsonObject = new JSONObject(rawJson);

        // Callbacks run in registration order; the first that rejects or throws stops the update,
        // and later callbacks are not asked.
        for (UpdateCallback callback: callbacks) {
            boolean result;
            try {
                result = callback.shouldAcceptConfig(jsonObject);
            } catch (Exception e) {
                Logger.warn(callback, "Update callback failed to verify data", e);
                result = false;
            }
            if (!result) {
                Logger.log(callback, "Remote config blocked by update callback");
                updateRunning = false;
                //Listener calls
                for (UpdateListener listener : listeners)
                    listener.onUpdateFailed();
                return;
            }
        }

        // names() returns null for an empty object, so "{}" is neither saved nor applied; the
        // listeners are still told that the update finished.
        JSONArray jsonArray = jsonObject.names();
        // Cleared before saving, so from here on a new forceUpdate may start.
        updateRunning = false;

        if (jsonArray != null) {
            // The version is looked up again rather than taken from the field; together with the
            // time it decides the next checkUpdatePossible.
            sharedPrefs.edit()
                    .putString(SHARED_PREFS_ATTR_FILE, rawJson)
                    .putString(SHARED_PREFS_ATTR_LAST_APP_VERSION, retrieveCurrentAppVersion(context))
                    .putLong(SHARED_PREFS_ATTR_LAST_UPDATE_TIME, System.currentTimeMillis())
                    .apply();


            // Every key in the new JSON is re-read against its default; cached keys absent from
            // the new JSON keep their previous value, even one from an older download.
            for (int i = 0; i < jsonArray.length(); i++) {
                String fieldName = jsonArray.getString(i);
                dataCache.put(fieldName, readDataFromJson(fieldName));
            }
        }

        //Listener calls
        for (UpdateListener listener : listeners)
            listener.onUpdateFinished();
    }

    private void updateIfNecessary() {
        // Passive mode reports onUpdateUnnecessary even when data is stale; an update then happens
        // only through forceUpdate or a direct setData call.
        if (!passiveModeEnabled && checkUpdatePossible()) {
            forceUpdate();
        }
        else {
            //Listener calls
            for (UpdateListener listener : listeners)
                listener.onUpdateUnnecessary();
        }
    }

    public void registerListener(UpdateListener listener) {
        // Null and duplicates, by equals, are ignored.
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public void unregisterListener(UpdateListener listener) {
        if (listener != null)
            listeners.remove(listener);
    }

    public void registerCallback(UpdateCallback callback) {
        if (callback != null && !callbacks.contains(callback))
            callbacks.add(callback);
    }

    public void unregisterCallback(UpdateCallback callback) {
        callbacks.remove(callback);
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public static RemoteConfigBuilder init(Context context) {
        return new RemoteConfigBuilder(context);
    }

    private class UpdateTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Reads the whole response body into memory and disconnects even when reading fails.
         */
        private byte[] downloadFile(HttpURLConnection urlConnection) throws IOException {

            // Set before getContentLength, which connects; HttpURLConnection rejects request
            // properties once connected.
            urlConnection.setRequestProperty("Authorization", RemoteConfigUrl.getAuthProperty(debug));
            int contentLength = urlConnection.getContentLength();
            // An unknown length (-1) falls back to 8192; this is only the starting capacity and
            // the stream grows as needed.
            contentLength = contentLength > 0 ? contentLength : 8192;
            ByteArrayOutputStream baos = new ByteArrayOutputStream(contentLength);
            BufferedOutputStream bos = new BufferedOutputStream(baos);

            try {
                byte[] buffer = new byte[1024];
                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                int count;
                while ((count = in.read(buffer)) >= 0) {
                    bos.write(buffer, 0, count);
                }

            } finally {
                // Flushing moves the last buffered bytes into baos before toByteArray reads it.
                bos.flush();
                urlConnection.disconnect();
            }

            return baos.toByteArray();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Copied so listeners added or removed on another thread do not disturb iteration
            // during the download.
            List<UpdateListener> listenersClone = new ArrayList<>(listeners);
            HttpURLConnection urlConnection;

            try {
                for (UpdateListener listener: listenersClone)
                    listener.onUpdateStarted();

                /* Aggregates any additional params from the update callbacks */
                Map<String, String> additionalParams = null;
                if (!callbacks.isEmpty()) {
                    // Maps from all callbacks are merged in order, so for a repeated name the last
                    // callback's value wins; with no callbacks null is passed.
                    additionalParams = new HashMap<>();
                    Map<String, String> params;
                    for (UpdateCallback callback : callbacks) {
                        params = callback.retrieveAdditionalParams();
                        if (params != null) {
                            additionalParams.putAll(params);
                        }
                    }
                }

                String url = RemoteConfigUrl.get(context, additionalParams, debug);
                Logger.log(RemoteConfig.this, "Fetching remote config: %s", url);

                URLConnection urlConnectionTmp = TFGSecureUrlConnection.getSecureURLConnection(context, url);
                // In debug mode a plain connection to the same URL replaces the secure one.
                if (debug) {
                    urlConnectionTmp = new URL(url).openConnection();
                }
                // A non-HTTP connection fails this cast and takes the failure path like any other
                // exception.
                urlConnection = (HttpURLConnection)urlConnectionTmp;
                byte[] fileContent = downloadFile(urlConnection);

                // Runs on the background thread, so callbacks and onUpdateFinished are invoked off
                // the main thread; a rejection inside setData still returns true here.
                setData(new String(fileContent));
            } catch (Exception e) {
                // Any download, parse or setData exception clears the flag and reports failure to
                // the copied listeners.
                updateRunning = false;
                Logger.warn(RemoteConfig.this, e);

                //Listener calls
                for (UpdateListener listener : listenersClone)
                    listener.onUpdateFailed();

                return false;
            }

            return true;
        }
    }

}
