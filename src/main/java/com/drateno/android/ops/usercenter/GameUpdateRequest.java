/*
 * Adds no fields, so /uc/game/update gets only the base request's keys.
 */
package com.drateno.android.ops.usercenter;

public class GameUpdateRequest extends UserCenterRequest {
}
