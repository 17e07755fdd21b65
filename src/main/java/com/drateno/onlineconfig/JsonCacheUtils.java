/*
 * Reads and writes JSON text as UTF-8 files named "<name>.json" in the app's private files folder.
 * A missing file and a read failure both give "". A write failure is only logged, so callers never
 * see an exception from either method.
 */
package com.drateno.onlineconfig;

import android.content.Context;

import com.drateno.sdk.kit.YLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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
		try (InputStream in = new FileInputStream(file)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies in 4096-byte chunks until read returns -1, so a file of any size is read
			// whole.
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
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
		// FileOutputStream truncates an existing file, so each write replaces the whole cache.
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(json.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			YLog.d("JsonCacheUtils, can not write " + file, e);
		}
	}

	private static File file(Context context, String name) {
		return new File(context.getFilesDir(), name + ".json");
	}
}
