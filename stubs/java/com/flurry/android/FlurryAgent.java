/*
 * Stand-in for the Flurry analytics agent (an analytics service, not rebuilt): sessions are
 * only logged. Called members only.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	private static boolean logEnabled = true;

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void onStartSession(Context context, String apiKey) {
		if (logEnabled) Log.i("FlurryAgent", "session started for " + context.getClass().getName());
	}

	public static void onEndSession(Context context) {
		if (logEnabled) Log.i("FlurryAgent", "session ended for " + context.getClass().getName());
	}
}
