package com.drateno.libs.drateno_libs_adapter;

public final class R {
	public static final class style {
		public static final int Theme_Transparent = 2131165490;
		public static final int dialog = 2131165584;
	}
	
	public static final class string {
		public static final int app_name = 2131099721;
		public static final int drateno_string_company_name = 2131099780;
		public static final int drateno_string_dialog_btn_no = 2131099781;
		public static final int drateno_string_dialog_btn_yes = 2131099782;
		public static final int drateno_string_dialog_exit_message = 2131099783;
		public static final int drateno_string_dialog_tips_wait = 2131099784;
		public static final int drateno_string_message_error_login_input_length = 2131099785;
		public static final int drateno_string_message_not_network = 2131099786;
		public static final int drateno_string_message_pay_nosms_tocmcc = 2131099787;
		public static final int drateno_string_message_pay_nosms_tothirdpay = 2131099788;
		public static final int drateno_string_message_pay_wechat_noinstall = 2131099789;
	}
	
	public static final class layout {
		public static final int drateno_4_olgame_loading_common = 2130968692;
		public static final int drateno_games_layout_select = 2130968706;
	}

	public static final class id {
		public static final int cashier_layout_top_share = 2131427774;
		public static final int drateno_4_olgame_loading_anim_common = 2131427684;
		public static final int drateno_select_exit = 2131427775;
		public static final int drateno_select_gv = 2131427776;
	}
	
	public static final class drawable {
		public static final int drateno_4_olgame_loading_bg_common = 2130837772;
		public static final int drateno_4_olgame_loading_common = 2130837773;
		public static final int drateno_logo = 2130837803;
		public static final int drateno_sdk_cashier_bg = 2130837806;
		public static final int drateno_sdk_cashier_exit = 2130837807;
	}

	public static final class color {
		public static final int transparent = 2131296362;
		public static final int drateno_cashier_color_text = 2131296422;
	}
}
