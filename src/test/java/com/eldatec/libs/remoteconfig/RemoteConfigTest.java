/*
 * Exercises RemoteConfig against the test backend. A config is first published with an
 * authenticated PUT; a built instance then downloads it on onStart or forceUpdate, merges it over
 * the defaults defined on it and reports progress to recorder, which appends event names to heard.
 * Custom types are merged into the registered default object, and the download URL carries device
 * fields plus whatever a registered UpdateCallback adds. setUp starts the backend and calls
 * LibsTests.newProcess before each test builds a new analytics manager.
 */
package com.eldatec.libs.remoteconfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.eldatec.libs.LibsTests;
import com.eldatec.libs.analytics.AnalyticsManager;
import com.eldatec.libs.remoteconfig.unity.RemoteConfigWrapper;
import com.eldatec.libs.secnet.client.HttpRequest;

import host.Await;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    private Application app;
    private AnalyticsManager analytics;
    /**
     * Synchronized because listener callbacks may arrive on another thread while the test polls
     * heard through Await.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    private final UpdateListener recorder = new UpdateListener() {
        public void onUpdateStarted() { heard.add("started"); }
        public void onUpdateFinished() { heard.add("finished"); }
        public void onUpdateUnnecessary() { heard.add("unnecessary"); }
        public void onUpdateFailed() { heard.add("failed"); }
    };

    /**
     * Custom type whose mergeData copies only non-null fields. A download carrying {gold:7}
     * therefore sets gold to 7, while currency keeps its default "EUR".
     */
    static class Prices implements RemoteConfigCustomDataType<Prices> {
        Integer gold;
        String currency;

        public void mergeData(Prices newData) {
            if (newData.gold != null) gold = newData.gold;
            if (newData.currency != null) currency = newData.currency;
        }
    }

    @Before
    public void setUp() {
        host.Backend.start();
        LibsTests.newProcess();
        app = RuntimeEnvironment.getApplication();
        analytics = AnalyticsManager.init(app).finishInit();
    }

    /** Publishes the app's config on the remote config stand-in. */
    private void publish(String json) {
        // The PUT must return 200, so a failed publish stops the test here instead of showing up
        // later as a stale config.
        assertEquals(200, HttpRequest.create(app)
                .withUrl("https://rc.config-service.example/config")
                .withQueryParam("bundle_id", app.getPackageName())
                .withBasicAuth("admin", "admin")
                .withBody(json).put().getStatusCode());
    }

    @Test
    public void onStartDownloadsTypedValuesAndMergesCustomTypes() throws Exception {
        // The key extra gets no default, so it must stay unreadable even after the download (see
        // the try block further down).
        publish("{welcome:'hi', lives:5, levels:[4,6], prices:{gold:7}, extra:1}");
        RemoteConfig config = RemoteConfig.init(app).withAnalyticsManager(analytics).withUpdateListener(recorder).build();
        config.defineDefaultValue("welcome", "hello");
        config.defineDefaultValue("lives", 3);
        config.defineDefaultValue("levels", new int[] {1});
        config.defineDefaultValue("speed", 2.5);
        Prices prices = new Prices();
        prices.gold = 1;
        prices.currency = "EUR";
        config.defineDefaultValue("prices", prices);
        // The callback adds segment=a b to the download query, where it is encoded as a+b. It
        // accepts only JSON that has welcome, which this config has.
        config.registerCallback(new UpdateCallback() {
            public Map<String, String> retrieveAdditionalParams() { return Collections.singletonMap("segment", "a b"); }
            public boolean shouldAcceptConfig(JSONObject json) { return json.has("welcome"); }
        });

        config.onStart();
        // Waits for the asynchronous download; by then the listener must have heard exactly
        // started followed by finished.
        Await.until(() -> heard.contains("finished"));
        assertEquals("[started, finished]", heard.toString());
        assertEquals("hi", config.getData("welcome"));
        assertEquals(Integer.valueOf(5), config.getData("lives"));
        assertArrayEquals(new int[] {4, 6}, (int[]) config.getData("levels"));
        assertEquals(Double.valueOf(2.5), config.getData("speed"));
        // getData returns the very Prices instance that was registered, changed in place by
        // mergeData rather than replaced.
        assertSame(prices, config.getData("prices"));
        assertEquals("7 EUR", prices.gold + " " + prices.currency);
        // The query must begin with bundle id, platform, build number and game version, and end
        // with fresh_install and the callback's segment; the part in between is not checked.
        assertTrue(RemoteConfigUrl.get().startsWith("https://rc.config-service.example/config?bundle_id=" + app.getPackageName()
                + "&platform=android&build_n=1&game_v=1.0&"));
        assertTrue(RemoteConfigUrl.get().endsWith("&fresh_install=true&segment=a+b"));
        // A downloaded key with no defined default throws DefaultValueNotDefinedException instead
        // of returning the downloaded value.
        try {
            config.getData("extra");
            fail();
        } catch (DefaultValueNotDefinedException expected) {
        }

        // A second onStart reports unnecessary without any wait, because heard.get(2) is read
        // straight away.
        config.onStart();
        assertEquals("unnecessary", heard.get(2));
        // A new instance that never ran onStart still reads "hi", so the downloaded config
        // outlives the instance that fetched it.
        RemoteConfig later = RemoteConfig.init(app).withAnalyticsManager(analytics).build();
        later.defineDefaultValue("welcome", "hello");
        assertEquals("hi", later.getData("welcome"));
    }

    @Test
    public void passiveModeRejectedAndEmptyConfigsLeaveDataAndLaterUpdatesAlone() throws Exception {
        // Passive mode skips the download on onStart, so unnecessary is the only event heard.
        RemoteConfig passive = RemoteConfig.init(app).withAnalyticsManager(analytics).withPassiveMode(true)
                .withUpdateListener(recorder).build();
        passive.onStart();
        assertEquals("[unnecessary]", heard.toString());

        publish("{welcome:'rejected'}");
        passive.defineDefaultValue("welcome", "hello");
        // Rejects any config whose welcome is "rejected"; a rejection is reported as failed and
        // leaves the default "hello" in place.
        passive.registerCallback(new UpdateCallback() {
            public Map<String, String> retrieveAdditionalParams() { return null; }
            public boolean shouldAcceptConfig(JSONObject json) { return !"rejected".equals(json.optString("welcome")); }
        });
        passive.forceUpdate();
        Await.until(() -> heard.contains("failed"));
        assertEquals("hello", passive.getData("welcome"));

        // An empty object is accepted and reported as finished, but it changes no value.
        publish("{}");
        passive.forceUpdate();
        Await.until(() -> heard.contains("finished"));
        assertEquals("hello", passive.getData("welcome"));
        publish("{welcome:'again'}");
        passive.forceUpdate();
        // heard already holds one finished from the empty config, so the wait needs a later second
        // one.
        Await.until(() -> heard.lastIndexOf("finished") > heard.indexOf("finished"));
        assertEquals("again", passive.getData("welcome"));
    }

    @Test
    public void unityWrapperTakesDataOnlyFromSetData() {
        RemoteConfigWrapper.Init(app, true);
        RemoteConfig config = RemoteConfigWrapper.instance;
        config.registerListener(recorder);
        config.defineDefaultValue("lives", 3);
        // onStart reports unnecessary here, so no download competes with the data set below.
        config.onStart();

        // Valid JSON sets lives to 9 and reports finished; the invalid string after it adds no
        // event and leaves 9 in place.
        RemoteConfigWrapper.SetData("{lives: 9}");
        RemoteConfigWrapper.SetData("not json");
        assertEquals("[unnecessary, finished]", heard.toString());
        assertEquals(Integer.valueOf(9), config.getData("lives"));
    }
}
