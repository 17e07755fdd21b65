/*
 * Compares the app's current locale with a language tag and can switch to it. An underscore tag
 * such as "zh_CN" becomes "zh-CN" before parsing, so both spellings give the same Locale.
 */
package com.drateno.android.sdk.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app's locale; a language is a tag such as "en", "zh-CN" or "zh_CN".
 */
public class Yodo1LocaleUtils {

	public static Locale getCurrentLocale(Context context) {
		// Only the first locale in the configuration's list counts as the current one.
		return context.getResources().getConfiguration().getLocales().get(0);
	}

	public static boolean needUpdateLocale(Context context, String language) {
		return !getCurrentLocale(context).equals(toLocale(language));
	}

	public static void updateLocale(Context context, String language) {
		Locale locale = toLocale(language);
		Locale.setDefault(locale);
		Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();
		configuration.setLocale(locale);
		// The locale is written into this context's resources. The process default is set too, so
		// Locale-based formatting follows the same language.
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}

	private static Locale toLocale(String language) {
		return Locale.forLanguageTag(language.replace('_', '-'));
	}
}
