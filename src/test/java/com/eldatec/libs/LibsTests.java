package com.eldatec.libs;

import com.localytics.android.TopazInfoRetriever;

import java.lang.reflect.Field;

/** Shared steps of the libraries' tests. */
public final class LibsTests {
    /**
     * Only static helpers; never instantiated.
     */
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

    /**
     * Writes a private static field by name. A renamed or missing field fails the test with
     * IllegalStateException.
     */
    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
