/*
 * Checks permissions two ways: whether the manifest requests them and whether they are granted at
 * run time.
 */
package com.drateno.sdk.kit;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;

public class Yodo1PermissonUtils {

	public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
		return activity.shouldShowRequestPermissionRationale(permission);
	}

	/** True when the manifest declares every one of the permissions. */
	public static boolean hasPermissionForManifest(Context context, String[] permissions) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_PERMISSIONS);
			// With no requested permissions at all the answer is false, even for an empty input
			// array.
			if (info.requestedPermissions == null) {
				return false;
			}
			// Example: manifest {A, B} and input {A} give true; input {A, C} gives false because C
			// is missing.
			return Arrays.asList(info.requestedPermissions).containsAll(Arrays.asList(permissions));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** True when every one of the permissions is granted. */
	public static boolean hasPermission(Context context, String[] permissions) {
		// An empty array returns true, since no permission is checked.
		for (String permission : permissions) {
			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
}
