/*
 * Tests the analytics manager. Events sent before a session are kept in shared preferences and
 * tagged after the open event when the session starts; modifiers add params and headers;
 * once-events are tagged once; nested start and end calls open and close one session; events
 * queued from several threads all survive; and install identity persists across a simulated new
 * process. setUp resets process statics through LibsTests and clears TopazClient's tagged list, so
 * each test reads only its own events.
 */
package com.eldatec.libs.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.eldatec.libs.LibsTests;
import com.localytics.android.TopazClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {
    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        LibsTests.newProcess();
        TopazClient.tagged().clear();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).create().get();
    }

    @Test
    public void eventsWaitForTheSessionAndOnceEventsGoOutOnce() {
        // The event modifier adds Level=3 to every event's params and the header modifier adds
        // User=u1 to the result of createHeader.
        AnalyticsManager analytics = AnalyticsManager.init(app).withTopaz(false).withFlurry("flurry-id")
                .withModifier((AnalyticsEventModifier) (name, params) -> params.put("Level", "3"))
                .withModifier((AnalyticsHeaderModifier) header -> header.put("User", "u1"))
                .finishInit();
        final List<String> heard = new ArrayList<>();
        analytics.addListener(new AnalyticsListener() {
            public void onSessionStarted() { heard.add("started"); }
            public void onSessionEnded() { heard.add("ended"); }
            public void onEventPosted(String name, Map<String, String> params, boolean once) { heard.add(name + once); }
        });
        Map<String, String> params = new HashMap<>();
        params.put("Gun", "rifle");
        // The empty value is missing from the tagged Shot event below, so empty params are
        // dropped.
        params.put("Empty", "");

        analytics.sendEvent("Shot", params);
        assertTrue(analytics.sendEventOnce("Tutorial"));
        // Before a session both once calls return true and both reach the listener, yet only one
        // Tutorial is tagged when the session starts.
        assertTrue(analytics.sendEventOnce("Tutorial"));
        assertTrue(TopazClient.tagged().isEmpty());
        // Queued events are stored under pending_events until a session starts; the key is removed
        // once they are sent.
        assertTrue(app.getSharedPreferences("Analytics", Context.MODE_PRIVATE).getString("pending_events", "").contains("Shot"));

        analytics.startSession(activity);
        // A second start adds no second open event; the two end calls below show the starts are
        // counted.
        analytics.startSession(activity);
        assertEquals("[open, Shot {Gun=rifle, Level=3}, Tutorial {Level=3}]", TopazClient.tagged().toString());
        assertFalse(app.getSharedPreferences("Analytics", Context.MODE_PRIVATE).contains("pending_events"));
        // Tutorial has gone out, so this once call returns false, though the listener still hears
        // it.
        assertFalse(analytics.sendEventOnce("Tutorial"));
        analytics.trackScreen("Menu");
        analytics.endSession(activity);
        // The first end only balances the second start, so no close yet.
        assertFalse(TopazClient.tagged().contains("close"));
        analytics.endSession(activity);

        assertEquals("[open, Shot {Gun=rifle, Level=3}, Tutorial {Level=3}, screen Menu, close]", TopazClient.tagged().toString());
        // Each queued event is heard twice, when queued and again when flushed after started,
        // including both Tutorial calls though only one was tagged; the rejected third Tutorial is
        // heard too, while trackScreen is not.
        assertEquals("[Shotfalse, Tutorialtrue, Tutorialtrue, started, Shotfalse, Tutorialtrue, Tutorialtrue, Tutorialtrue, ended]",
                heard.toString());
        assertEquals("u1", analytics.createHeader().get("User"));
        assertEquals("1.0", analytics.getInfo(AnalyticsInfo.VERSION));
        assertEquals("true", analytics.getInfo(AnalyticsInfo.IS_FRESH_INSTALL));
    }

    @Test
    public void eventsQueuedFromSeveralThreadsAllGoOutAtTheSessionStart() throws Exception {
        AnalyticsManager analytics = AnalyticsManager.init(app).withTopaz(false).finishInit();
        List<Thread> threads = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            threads.add(new Thread(() -> {
                for (int i = 0; i < 50; i++) {
                    analytics.sendEvent("Hit");
                }
            }));
            threads.get(t).start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        analytics.startSession(activity);
        // 4 threads times 50 events plus the open event gives 201, so no queued event is lost to
        // concurrent writes.
        assertEquals(1 + 4 * 50, TopazClient.tagged().size());
    }

    @Test
    public void installIdentityStaysTheSameAcrossCallsAndStarts() {
        String fiu = AnalyticsInfoRetriever.getFirstInstallId(app);
        String adid = AnalyticsInfoRetriever.getAdvertisingId(app);
        assertNotNull(fiu);
        assertNotNull(adid);
        assertTrue(AnalyticsInfoRetriever.isFirstRun(app));
        // Starting a session with Topaz on must leave the first install id unchanged.
        AnalyticsManager.init(app).withTopaz(true).finishInit().startSession(activity);
        assertEquals(fiu, AnalyticsInfoRetriever.getFirstInstallId(app));
        String activation = AnalyticsInfoRetriever.getActivationDate(app);

        // Clears TopazInfoRetriever's statics, so the values below are read again from storage as
        // after a restart.
        LibsTests.newProcess();
        assertEquals(fiu, AnalyticsInfoRetriever.getFirstInstallId(app));
        assertEquals(adid, AnalyticsInfoRetriever.getAdvertisingId(app));
        assertEquals(activation, AnalyticsInfoRetriever.getActivationDate(app));
        // In the new process the last access date equals activation, the run is no longer the
        // first, and the install still counts as the first.
        assertEquals(activation, AnalyticsInfoRetriever.getLastAccessDate(app));
        assertFalse(AnalyticsInfoRetriever.isFirstRun(app));
        assertTrue(AnalyticsInfoRetriever.isFirstInstall(app));
    }
}
