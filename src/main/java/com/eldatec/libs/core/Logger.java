package com.eldatec.libs.core;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * The libraries' log. The tag is the source object, its class, or null. The message is formatted
 * only when arguments are given; a trailing Throwable argument is logged as the exception.
 */
public final class Logger {
	private static final String DEFAULT_TAG = "eldatec";

	private Logger() {
	}

	public static boolean isEnabled() {
		return true;
	}

	public static void log(Object source, String message, Object... args) {
		Log.d(tag(source), format(message, args), throwable(args));
	}

	public static void warn(Object source, String message, Object... args) {
		Log.w(tag(source), format(message, args), throwable(args));
	}

	public static void warn(Object source, Throwable t) {
		Log.w(tag(source), String.valueOf(t), t);
	}

	private static String tag(Object source) {
		if (source == null) {
			return DEFAULT_TAG;
		}
		Class<?> type = source instanceof Class ? (Class<?>) source : source.getClass();
		String name = type.getSimpleName();
		// An anonymous class has an empty simple name, so its full name, such as "com.x.Foo$1", is
		// used instead.
		return name.isEmpty() ? type.getName() : name;
	}

	private static String format(String message, Object[] args) {
		if (message == null) {
			return "null";
		}
		if (args == null || args.length == 0) {
			return message;
		}
		try {
			// Extra arguments are ignored, so a trailing Throwable does not change the text. On a
			// bad pattern the raw message is logged.
			return String.format(message, args);
		} catch (IllegalFormatException e) {
			return message;
		}
	}

	private static Throwable throwable(Object[] args) {
		// log(this, "failed %s", name, e) formats with name and logs e as the exception.
		if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
			return (Throwable) args[args.length - 1];
		}
		return null;
	}
}
