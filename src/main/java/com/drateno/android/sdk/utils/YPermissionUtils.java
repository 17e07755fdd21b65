package com.drateno.android.sdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.drateno.sdk.kit.Yodo1PermissonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: which are still missing, and asking for them with request code 5014.
 */
public class YPermissionUtils {
	/**
	 * Match this code in onRequestPermissionsResult to pick out these requests.
	 */
	public static final int REQUEST_CODE = 5014;

	/** The runtime permissions the game needs at start, when its manifest declares them. */
	private static final String[] START_PERMISSIONS = {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
	};

	/**
	 * The permissions of the list that are not granted; with a null list, those of the start
	 * permissions.
	 */
	public static String[] checkPermission(Context context, String[] permissions) {
		List<String> missing = new ArrayList<>();
		for (String permission : permissions != null ? permissions : START_PERMISSIONS) {
			// With a null list only start permissions the manifest declares count, so undeclared
			// ones are never requested.
			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
					&& (permissions != null || Yodo1PermissonUtils.hasPermissionForManifest(context, new String[]{permission}))) {
				missing.add(permission);
			}
		}
		return missing.toArray(new String[0]);
	}

	public static void request(Activity activity, String[] permissions) {
		activity.requestPermissions(permissions, REQUEST_CODE);
	}

	/**
	 * True when all are granted; otherwise they are requested and false is returned.
	 */
	public static boolean requestedPermissions(Activity activity, String[] permissions) {
		// Nothing asked for counts as all granted.
		if (permissions == null || permissions.length == 0) {
			return true;
		}
		String[] missing = checkPermission(activity, permissions);
		if (missing.length == 0) {
			return true;
		}
		// Only the missing ones are requested; the answer comes later through
		// onRequestPermissionsResult.
		request(activity, missing);
		return false;
	}
}
