package com.eldatec.libs.remoteconfig;

public final class R {

public static final class anim {
}

public static final class bool {
}

public static final class dimen {
}

public static final class drawable {
    public static final int ic_launcher = 0x7f020019;
}

public static final class id {
    public static final int image = 0x7f0b002b;
    public static final int time = 0x7f0b001c;
}

public static final class integer {
}

public static final class layout {
}

public static final class raw {
}

public static final class string {
    public static final int app_name = 0x7f060049;
}

public static final class style {
}

public static final class styleable {
}

public static final class color {
}

public static final class attr {
}
}
