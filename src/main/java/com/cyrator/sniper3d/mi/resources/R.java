package com.cyrator.sniper3d.mi.resources;

public final class R {

	public static final class xml {
		public static final int network_security_config = 0x7f040000;
		public static final int drateno_backup_rules = 0x7f040002;
	}

	public static final class drawable {
		public static final int app_icon = 0x7f020000;
		public static final int notification_icon = 0x7f02001d;
	}
}
