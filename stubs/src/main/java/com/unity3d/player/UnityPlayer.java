package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's UnityPlayer: a message to the engine is printed to standard
 * output (the host console shows it) and logged.
 */
public class UnityPlayer {

	public static void UnitySendMessage(String obj, String method, String msg) {
		String line = "UnitySendMessage " + obj + "." + method + "(" + msg + ")";
		System.out.println(line);
		Log.i("UnityPlayer", line);
	}
}
