package com.drateno.plugin.dmp.drateno_analytics_umeng;

public final class R {
    public static final class string {
        public static final int app_name = 2131099721;
    }
}
