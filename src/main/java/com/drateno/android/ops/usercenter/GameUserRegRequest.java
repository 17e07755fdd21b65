package com.drateno.android.ops.usercenter;

/**
 * A registration carries what a login does.
 */
public class GameUserRegRequest extends GameUserLoginRequest {
}
