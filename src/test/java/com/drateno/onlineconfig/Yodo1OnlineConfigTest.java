/*
 * Tests the online config client against the routes started by Backend. It covers a first fetch
 * from the config service (code 0), a restart answered from the stored copy (code 10), a second
 * source used when the service route is down, code -1 with an empty body when nothing is readable,
 * and location coordinates sent under a German default locale. Every test uses a fresh random key,
 * and setUp restarts the singleton so its throttle and in-memory data start empty.
 */
package com.drateno.onlineconfig;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.drateno.android.ops.net.Yodo1HttpManage;
import com.drateno.sdk.kit.Yodo1SharedPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import host.Await;
import host.Backend;
import host.OpsRoutes;

@RunWith(RobolectricTestRunner.class)
public class Yodo1OnlineConfigTest {
	/**
	 * A random key per test instance, so configs set in OpsRoutes and values stored under an
	 * earlier test's key are not picked up.
	 */
	private final String key = "oc-" + UUID.randomUUID();
	private final Yodo1OnlineConfig config = Yodo1OnlineConfig.getInstance();

	@Before
	public void setUp() {
		Backend.start();
		Yodo1HttpManage.getInstance().initHttp(RuntimeEnvironment.getApplication());
		restart();
	}

	@After
	public void tearDown() {
		// The service-down switch lives in OpsRoutes beyond one test, so it is reset here;
		// otherwise a later test would start with the service down.
		OpsRoutes.setConfigServiceDown(false);
	}

	/** As on a new start of the game: the fetch throttle and the data in memory are reset. */
	private void restart() {
		Application app = RuntimeEnvironment.getApplication();
		config.onDestroy();
		config.init(app, key);
	}

	/** {code, json} */
	private Object[] fetch() {
		// Slot 0 holds the code and slot 1 the JSON; the code is written last, so once Await sees
		// a non-null slot 0 the JSON is already set.
		Object[] result = new Object[2];
		config.getOnlineConfig((code, json) -> {
			result[1] = json;
			result[0] = code;
		});
		Await.value(() -> result[0]);
		return result;
	}

	@Test
	public void fetchCacheAndCdnFallback() throws Exception {
		OpsRoutes.setConfig(key, "ad_switch", "on");
		Object[] first = fetch();
		assertEquals(0, first[0]);
		assertEquals("on", new JSONObject((String) first[1]).getString("ad_switch"));
		assertEquals("on", config.getConfigParam("ad_switch", "off"));
		assertEquals("none", config.getConfigParam("missing", "none"));

		restart();
		Object[] cached = fetch();
		// Code 10 marks a result served from the copy kept by the first fetch, since restart
		// cleared only memory and the throttle.
		assertEquals(10, cached[0]);
		assertEquals("on", new JSONObject((String) cached[1]).getString("ad_switch"));

		OpsRoutes.setConfig(key, "ad_switch", "off");
		// With the service down the fetch still gives code 0 and the new value off, so it came
		// from a source that reads the updated OpsRoutes config and not from the stored copy
		// holding on.
		OpsRoutes.setConfigServiceDown(true);
		restart();
		Object[] cdn = fetch();
		assertEquals(0, cdn[0]);
		assertEquals("off", new JSONObject((String) cdn[1]).getString("ad_switch"));
		assertEquals("off", config.getConfigParam("ad_switch", "on"));
		// no fetch keeps its worker thread waiting in a Looper
		Await.until(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> t.getKey().getName().startsWith("pool-")
				&& Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().equals("android.os.Looper") && f.getMethodName().equals("loop"))));
	}

	@Test
	public void nothingReadableGivesMinusOne() {
		// No config was ever set for this fresh key and the service is down, so neither source nor
		// a stored copy answers: -1 and an empty string.
		OpsRoutes.setConfigServiceDown(true);
		Object[] none = fetch();
		assertEquals(-1, none[0]);
		assertEquals("", none[1]);
	}

	@Test
	public void coordinatesAreSentWithADecimalPoint() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions =
				new String[] {Manifest.permission.ACCESS_FINE_LOCATION};
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2304);
		here.setLongitude(121.4737);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Locale locale = Locale.getDefault();
		// The German locale formats decimals with a comma; the assertion below checks that the
		// coordinates still went out with a point, and finally restores the locale for other
		// tests.
		Locale.setDefault(Locale.GERMANY);
		try {
			config.initConfig(app);
			fetch();
		} finally {
			Locale.setDefault(locale);
		}
		// The server names the location by the coordinates it got.
		assertEquals("geo:31.23,121.47", Yodo1SharedPreferences.getString(app, "location_identifer"));
	}
}
