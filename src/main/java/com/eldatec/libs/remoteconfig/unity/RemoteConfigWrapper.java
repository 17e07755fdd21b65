/*
 * Gives Unity callers one shared RemoteConfig through static methods, so they never hold their own
 * instance. Init must run before SetData, which reads the static instance. A JSON parse failure in
 * SetData is logged, not thrown.
 */
package com.eldatec.libs.remoteconfig.unity;

import android.content.Context;

import com.eldatec.libs.core.Logger;
import com.eldatec.libs.remoteconfig.RemoteConfig;
import com.eldatec.libs.remoteconfig.RemoteConfigUrl;

import org.json.JSONException;

/**
 * For simplicity in remote config integration in unity
 * use this wrapper
 */
public class RemoteConfigWrapper {

    public static RemoteConfig instance;

    public static void Init(Context context) {
        instance = new RemoteConfig(context, 1L, null);
    }

    public static void Init(Context context, boolean isDebug) {
        Init(context);
        // The debug flag is set on the new instance that Init has just created.
        instance.setDebug(isDebug);
    }

    public static void SetData(String jsonString) {
        try {
            instance.setData(jsonString);
        } catch (JSONException e) {
            Logger.warn(RemoteConfigUrl.class, e);
        }
    }

}
