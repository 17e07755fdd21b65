/*
 * Turns resource names into ids through Resources.getIdentifier in the app's own package, so
 * resources can be found without compile-time R references.
 */
package com.drateno.sdk.kit;

import android.content.Context;

/**
 * Looks up the app's resources by name at run time.
 */
public class RR {

	public static int layout(Context context, String name) {
		return identifier(context, name, "layout");
	}

	public static int id(Context context, String name) {
		return identifier(context, name, "id");
	}

	public static int style(Context context, String name) {
		return identifier(context, name, "style");
	}

	public static String stringTo(Context context, String name) {
		// getIdentifier yields 0 for an unknown name, and getString(0) then throws
		// Resources.NotFoundException.
		return context.getString(identifier(context, name, "string"));
	}

	private static int identifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
