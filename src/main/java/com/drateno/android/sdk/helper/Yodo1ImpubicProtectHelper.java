package com.drateno.android.sdk.helper;

import android.os.SystemClock;

import com.drateno.sdk.kit.YLog;

/**
 * Counts the play time from SDK init; each stop of an activity adds the time since the last mark
 * and sets a new mark, so counting goes on without a resume call.
 */
public class Yodo1ImpubicProtectHelper {
	private static Yodo1ImpubicProtectHelper instance;
	private long markTime;
	private long playTime;

	public static Yodo1ImpubicProtectHelper getInstance() {
		if (instance == null) {
			instance = new Yodo1ImpubicProtectHelper();
		}
		return instance;
	}

	public void init(String appKey) {
		YLog.d("Yodo1ImpubicProtectHelper, init, appKey = " + appKey);
		markTime = SystemClock.elapsedRealtime();
	}

	public void pauseGame() {
		// Zero means init has not run, so there is no mark to count from.
		if (markTime == 0) {
			return;
		}
		long now = SystemClock.elapsedRealtime();
		// Example: a mark at 10000 ms and a stop at 25000 ms add 15000 ms and move the mark to
		// 25000.
		playTime += now - markTime;
		markTime = now;
		YLog.d("Yodo1ImpubicProtectHelper, pauseGame, play time = " + playTime + " ms");
	}
}
