/*
 * Tests the analytics wrapper through the events Yodo1SensorsDataAPI records. Init records a
 * startup event with version, bundle id, channel and start time; login sets the distinct id of
 * later events; profileSet stores values; track adds the sdk version; a track with null properties
 * is dropped; and logout clears the login id while the anonymous id stays.
 */
package com.drateno.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sensorsdata.analytics.android.minisdk.Yodo1SensorsDataAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Yodo1SensorTest {

	/**
	 * Last recorded event; throws on an empty list, so it is used only after an event was tracked.
	 */
	private static JSONObject lastEvent() {
		List<JSONObject> events = Yodo1SensorsDataAPI.sharedInstance().getEvents();
		return events.get(events.size() - 1);
	}

	@Test
	public void initLoginProfileTrackLogout() throws Exception {
		Yodo1Sensor.init(RuntimeEnvironment.getApplication());
		JSONObject startup = null;
		// If several startup events exist the last wins; if none, startup stays null and the next
		// line fails with NullPointerException.
		for (JSONObject event : Yodo1SensorsDataAPI.sharedInstance().getEvents()) {
			if (event.getString("event").equals("startup")) {
				startup = event.getJSONObject("properties");
			}
		}
		assertEquals("1.0", startup.getString("gameVersion"));
		assertEquals("com.cyrator.sniper3d.mi.resources", startup.getString("gameBundleId"));
		assertEquals("GooglePlay", startup.getString("publishChannelCode"));
		assertFalse(startup.getString("startTime").isEmpty());
		String anonymous = Yodo1Sensor.getAnonymousId();
		assertFalse(anonymous.isEmpty());

		Yodo1Sensor.login("y100042");
		assertEquals("y100042", Yodo1Sensor.getLoginId());
		Yodo1Sensor.profileSet(new JSONObject().put("yID", "y100042").put("channel", "GooglePlay"));
		assertEquals("y100042", Yodo1SensorsDataAPI.sharedInstance().getProfile().getString("yID"));
		Yodo1Sensor.track("level_up", new JSONObject().put("level", 3));
		JSONObject event = lastEvent();
		assertEquals("level_up", event.getString("event"));
		assertEquals("y100042", event.getString("distinct_id"));
		assertEquals(3, event.getJSONObject("properties").getInt("level"));
		assertTrue(event.getJSONObject("properties").has("sdkVersion"));

		Yodo1Sensor.track("dropped", null);
		// Tracking with null properties records nothing, so the last event is still level_up.
		assertEquals("level_up", lastEvent().getString("event"));
		Yodo1Sensor.loginOut();
		assertEquals("", Yodo1Sensor.getLoginId());
		// Logging out leaves the anonymous id as it was before login.
		assertEquals(anonymous, Yodo1Sensor.getAnonymousId());
	}
}
