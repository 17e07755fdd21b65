package com.eldatec.analytics;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher = 2130837529;
    }
    public static final class id {
    }
    public static final class integer {
    }
    public static final class raw {
    }
    public static final class string {
        public static final int app_name = 2131099721;
    }
    public static final class styleable {
    }
}
