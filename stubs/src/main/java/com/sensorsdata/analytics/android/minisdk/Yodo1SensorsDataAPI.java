/*
 * Stand-in for the Sensors Analytics SDK (com.sensorsdata.analytics.android.minisdk): nothing is sent;
 * super properties, profile, login id, anonymous id and tracked events are kept in memory and logged.
 */
package com.sensorsdata.analytics.android.minisdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class Yodo1SensorsDataAPI {
	private static final String TAG = "SA.Yodo1SensorsDataAPI";
	private static Yodo1SensorsDataAPI instance;

	private final String serverUrl;
	private final DebugMode debugMode;
	/**
	 * New for each process here; the real SDK keeps the anonymous id across launches.
	 */
	private final String anonymousId = UUID.randomUUID().toString();
	private final JSONObject superProperties = new JSONObject();
	private final JSONObject profile = new JSONObject();
	private final List<JSONObject> events = new ArrayList<>();
	private String loginId = "";

	public enum DebugMode {
		DEBUG_OFF, DEBUG_AND_TRACK
	}

	private Yodo1SensorsDataAPI(String serverUrl, DebugMode debugMode) {
		this.serverUrl = serverUrl;
		this.debugMode = debugMode;
	}

	/** The first call makes the instance; later calls return it unchanged. */
	public static synchronized Yodo1SensorsDataAPI sharedInstance(Context context, String serverUrl, DebugMode debugMode) {
		if (instance == null) {
			instance = new Yodo1SensorsDataAPI(serverUrl, debugMode);
			Log.i(TAG, "init, server: " + serverUrl + ", mode: " + debugMode);
		}
		return instance;
	}

	/** The instance, or null before the first sharedInstance(context, ...). */
	public static synchronized Yodo1SensorsDataAPI sharedInstance() {
		return instance;
	}

	public synchronized void registerSuperProperties(JSONObject properties) {
		merge(properties, superProperties);
		Log.i(TAG, "registerSuperProperties: " + superProperties);
	}

	public synchronized void profileSet(JSONObject properties) {
		merge(properties, profile);
		Log.i(TAG, "profileSet: " + profile);
	}

	/** Records the event with the super properties and the ids, as it would be sent. */
	public synchronized void track(String eventName, JSONObject properties) {
		// Only super and given properties here; the real SDK also adds preset ones such as $os and
		// the event time.
		JSONObject all = new JSONObject();
		merge(superProperties, all);
		merge(properties, all);
		JSONObject event = new JSONObject();
		try {
			event.put("event", eventName);
			event.put("distinct_id", loginId.isEmpty() ? anonymousId : loginId);
			event.put("properties", all);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		events.add(event);
		Log.i(TAG, "track" + (debugMode == DebugMode.DEBUG_OFF ? "" : " (debug)") + " to " + serverUrl + ": " + event);
	}

	public synchronized void login(String loginId) {
		this.loginId = loginId == null ? "" : loginId;
		Log.i(TAG, "login: " + this.loginId);
	}

	public synchronized void logout() {
		loginId = "";
		Log.i(TAG, "logout");
	}

	public synchronized String getLoginId() {
		return loginId;
	}

	public String getAnonymousId() {
		return anonymousId;
	}

	/** The events tracked so far, oldest first. */
	public synchronized List<JSONObject> getEvents() {
		return new ArrayList<>(events);
	}

	public synchronized JSONObject getProfile() {
		return profile;
	}

	private static void merge(JSONObject from, JSONObject to) {
		try {
			for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
				String key = keys.next();
				to.put(key, from.get(key));
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
