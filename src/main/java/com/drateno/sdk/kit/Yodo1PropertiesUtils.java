package com.drateno.sdk.kit;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The SDK's basic configuration: the properties file shipped in the app's assets.
 */
public class Yodo1PropertiesUtils {
	private static final String FILE = "yodo1_config.properties";
	private static final Yodo1PropertiesUtils instance = new Yodo1PropertiesUtils();
	private Properties properties;

	public static Yodo1PropertiesUtils getInstance() {
		return instance;
	}

	/** Loads the file once; later calls keep what was loaded. */
	public synchronized void initProperties(Context context) {
		// The check runs under the lock, so concurrent first calls still load the file only once.
		if (properties != null) {
			return;
		}
		Properties loaded = new Properties();
		try (InputStream in = context.getAssets().open(FILE)) {
			// A UTF-8 reader is used because Properties.load on a bare stream reads ISO-8859-1.
			loaded.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			// A read failure still stores an empty set below. The load is never retried, and every
			// key then reads null.
			YLog.e("Yodo1PropertiesUtils, can not read " + FILE, e);
		}
		properties = loaded;
	}

	/** The value for the key, or null when the key is absent or nothing was loaded yet. */
	public synchronized String getBasicConfigValue(String key) {
		return properties == null ? null : properties.getProperty(key);
	}
}
