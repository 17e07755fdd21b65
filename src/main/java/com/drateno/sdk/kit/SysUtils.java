/*
 * Reads facts about the running app from the Context, PackageManager and ActivityManager.
 */
package com.drateno.sdk.kit;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;

/**
 * The app's own package, name, version and process.
 */
public class SysUtils {

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getAppName(Context context) {
		return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package yields "" rather than an exception.
			return "";
		}
	}

	public static String getProcessName(Context context, int pid) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningAppProcesses may return null, hence the check before scanning.
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		// When no running process matches the pid, API 28 and later answer with the current
		// process's name whatever pid was asked, and older versions answer with null.
		return Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : null;
	}
}
