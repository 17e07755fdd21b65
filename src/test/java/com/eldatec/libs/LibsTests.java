package com.eldatec.libs;

import static org.junit.Assert.assertTrue;

import com.localytics.android.TopazInfoRetriever;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Shared steps of the libraries' tests. */
public final class LibsTests {
    private LibsTests() {
    }

    /**
     * Statics outlive a test in Robolectric's sandbox: forget what a process keeps in memory (the
     * install data read once per process), as a new start of the app would.
     */
    public static void newProcess() {
        setStatic(TopazInfoRetriever.class, "topazData", null);
        setStatic(TopazInfoRetriever.class, "advertisingId", null);
    }

    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
