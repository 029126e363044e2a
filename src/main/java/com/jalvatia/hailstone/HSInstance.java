package com.jalvatia.hailstone;

import android.util.Log;

/**
 * Holds the initialized app info, the session start and the logged-in user for the hailstone
 * features (HSUtils.Utils reads them). No statistics server is named here, so nothing is sent.
 */
public class HSInstance {
	private static final String LOG_TAG = "HSInstance";

	private static HSAppInfo sAppInfo = null;
	private static long sSessionStart = -1L;
	private static String sUid = "";

	public static void initialized(HSAppInfo appInfo) {
		sAppInfo = appInfo;
		LogD(LOG_TAG, "initialized app " + appInfo.getAppId() + " channel " + appInfo.getChannelId());
	}

	public static void startSession() {
		sSessionStart = System.currentTimeMillis();
		LogD(LOG_TAG, "session started at " + sSessionStart);
	}

	public static void userLogin(String uid, String userName) {
		sUid = uid;
		LogD(LOG_TAG, "user login " + uid);
	}

	public static HSAppInfo getAppInfo() {
		return sAppInfo;
	}

	public static String getUid() {
		return sUid;
	}

	public static void LogD(String tag, String message) {
		Log.d(tag, message);
	}
}
