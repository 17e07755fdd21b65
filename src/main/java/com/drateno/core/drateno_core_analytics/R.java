package com.drateno.core.drateno_core_analytics;

public final class R {
    public static final class string {
        public static final int app_name = 2131099721;
    }
}
