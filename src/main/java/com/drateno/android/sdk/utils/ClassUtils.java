/*
 * Resolves the activity classes a package's manifest lists, for callers that need Class objects
 * rather than names.
 */
package com.drateno.android.sdk.utils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.drateno.sdk.kit.YLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Class lookups in the app's manifest.
 */
public class ClassUtils {

	/**
	 * The activities the package declares whose classes exist, less those in excludes (may be null).
	 */
	public static List<Class> getActivitiesClass(Context context, String packageName, List<Class> excludes) {
		List<Class> list = new ArrayList<>();
		try {
			// Without GET_ACTIVITIES the activities array is not filled; it is also null for a
			// package with no activities, hence the check.
			ActivityInfo[] activities = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).activities;
			if (activities == null) {
				return list;
			}
			for (ActivityInfo info : activities) {
				try {
					// A name that cannot be loaded is logged and skipped, so one bad entry does
					// not empty the list.
					Class clazz = Class.forName(info.name);
					if (excludes == null || !excludes.contains(clazz)) {
						list.add(clazz);
					}
				} catch (ClassNotFoundException e) {
					YLog.d("ClassUtils, class not found: " + info.name);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package gives an empty list, never null.
			YLog.d("ClassUtils, package not found: " + packageName);
		}
		return list;
	}
}
