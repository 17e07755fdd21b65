package com.drateno.libs.drateno_libs_share;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f060049;
    }

    public static final class drawable {
        public static final int drateno_sdk_share_icon_facebook = 0x7f020137;
        public static final int drateno_sdk_share_icon_instagram = 0x7f020138;
        public static final int drateno_sdk_share_icon_qq = 0x7f020139;
        public static final int drateno_sdk_share_icon_qzon = 0x7f02013a;
        public static final int drateno_sdk_share_icon_sinaweibo = 0x7f02013b;
        public static final int drateno_sdk_share_icon_twitter = 0x7f02013c;
        public static final int drateno_sdk_share_icon_wechat = 0x7f02013d;
        public static final int drateno_sdk_share_icon_wechatmoments = 0x7f02013e;
    }
}
