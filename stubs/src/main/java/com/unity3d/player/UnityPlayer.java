package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's UnityPlayer: a message to the engine is printed to standard
 * output (the host console shows it) and logged.
 */
public class UnityPlayer {

	/**
	 * Unlike Unity, no GameObject receives this message; it is only printed and logged.
	 */
	public static void UnitySendMessage(String gameObject, String method, String msg) {
		String line = "UnitySendMessage " + gameObject + "." + method + "(" + msg + ")";
		System.out.println(line);
		Log.i("UnityPlayer", line);
	}
}
