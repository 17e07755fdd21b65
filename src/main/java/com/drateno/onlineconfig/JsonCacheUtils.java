package com.drateno.onlineconfig;

import android.content.Context;

import com.drateno.sdk.kit.YLog;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * JSON kept in the app's files folder as "<name>.json".
 */
public class JsonCacheUtils {

	/** The file's text, or "" when there is none. */
	public static String readJson(Context context, String name) {
		File file = file(context, name);
		if (!file.exists()) {
			return "";
		}
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			YLog.d("JsonCacheUtils, can not read " + file, e);
			return "";
		}
	}

	/** Writes the object; a null one writes nothing. */
	public static void writeJson(Context context, JSONObject json, String name) {
		if (json == null) {
			return;
		}
		File file = file(context, name);
		try {
			Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			YLog.d("JsonCacheUtils, can not write " + file, e);
		}
	}

	private static File file(Context context, String name) {
		return new File(context.getFilesDir(), name + ".json");
	}
}
