/*
 * Stand-in for the UC SDK core's Logger (the platform SDK's core is not served): it writes to
 * the Android log. Called members only.
 */
package cn.uc.sdk.core.common;

import android.util.Log;

public final class Logger {

	public static void error(String tag, String method, String message) {
		Log.e(tag, method + ": " + message);
	}

	public static void debug(String tag, String method, String message) {
		Log.d(tag, method + ": " + message);
	}

	public static void debug(String tag, String method, String message, String extra, Exception e, int level, String key) {
		Log.d(tag, method + ": " + message + " " + extra + " [" + level + "," + key + "]", e);
	}
}
