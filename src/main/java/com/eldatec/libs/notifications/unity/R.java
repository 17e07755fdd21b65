package com.eldatec.libs.notifications.unity;

public final class R {

public static final class drawable {
    public static final int ic_info_outline_white_18dp = 0x7f020018;
    public static final int ic_launcher = 0x7f020019;
}

public static final class string {
    public static final int app_name = 0x7f060049;
}

public static final class styleable {
}

public static final class raw {
}

public static final class id {
}

public static final class integer {
}

public static final class color {
}

public static final class attr {
}
}
