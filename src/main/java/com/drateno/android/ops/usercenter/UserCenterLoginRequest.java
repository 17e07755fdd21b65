/*
 * Body that channelLogin posts to /uc/channel/login: game_type, channel_version and arg1 to arg3,
 * each under the key its setter names. A null argument leaves that key out.
 */
package com.drateno.android.ops.usercenter;

public class UserCenterLoginRequest extends UserCenterRequest {
	public void setGame_type(String game_type) {
		put("game_type", game_type);
	}

	public void setChannel_version(String channel_version) {
		put("channel_version", channel_version);
	}

	public void setArg1(String arg1) {
		put("arg1", arg1);
	}

	public void setArg2(String arg2) {
		put("arg2", arg2);
	}

	public void setArg3(String arg3) {
		put("arg3", arg3);
	}
}
