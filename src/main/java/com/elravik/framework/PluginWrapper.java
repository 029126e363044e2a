package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import jp.jalrito.memories.DebugLog;

/**
 * The plug-in layer's link to the game's activity: it keeps the context the plug-ins are built
 * with and runs their work on the main thread. The activity's lifecycle and results are passed
 * in here; no plug-in of this project acts on them, so they are only logged.
 */
public class PluginWrapper {

	private static final String TAG = "PluginWrapper";

	protected static Context sContext = null;
	protected static Handler sMainThreadHandler = null;

	public static void init(Activity activity) {
		sContext = activity;
		sMainThreadHandler = new Handler(Looper.getMainLooper());
	}

	public static Context getContext() {
		return sContext;
	}

	public static void runOnMainThread(Runnable r) {
		if (sMainThreadHandler == null) {
			sMainThreadHandler = new Handler(Looper.getMainLooper());
		}
		sMainThreadHandler.post(r);
	}

	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.d(TAG, "onActivityResult " + requestCode + "," + resultCode);
		return false;
	}

	public static void onPause() {
		DebugLog.d(TAG, "onPause");
	}

	public static void onResume() {
		DebugLog.d(TAG, "onResume");
	}

	public static void onStop() {
		DebugLog.d(TAG, "onStop");
	}
}
