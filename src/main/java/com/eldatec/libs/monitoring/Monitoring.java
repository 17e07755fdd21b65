/*
 * Logs foreground and background changes only after init(...).build() has turned debug on; until
 * then onStart and onStop do nothing.
 */
package com.eldatec.libs.monitoring;

import android.content.Context;

import com.eldatec.libs.core.Logger;

/**
 * App monitoring: marks when the app comes to and leaves the foreground.
 */
public final class Monitoring {

    private static boolean debug;

    private Monitoring() {
    }

    /**
     * Each call returns a fresh builder; nothing changes until its build runs.
     */
    public static Builder init(Context context) {
        return new Builder();
    }

    public static void onStart() {
        if (debug) {
            Logger.log(Monitoring.class, "App in foreground");
        }
    }

    public static void onStop() {
        if (debug) {
            Logger.log(Monitoring.class, "App in background");
        }
    }

    public static final class Builder {
        private boolean isDebug;

        private Builder() {
        }

        public Builder withDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        public void build() {
            // Each build overwrites the shared flag, so the last built setting wins.
            debug = isDebug;
        }
    }
}
