/*
 * Reads app, user and device details for the hailstone features; all but getUid reach the activity
 * through HSInstance.getAppInfo, so HSInstance.initialized must run before them. Device lookups
 * that fail or find nothing give an empty string, 0 or false rather than throwing.
 */
package com.jalvatia.hailstone.HSUtils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.jalvatia.hailstone.HSInstance;

/**
 * The app and device details the hailstone features send, read from the app info given to
 * HSInstance.initialized, the logged-in user and the device. Missing values read as "".
 */
public class Utils {

	public static Context getContext() {
		return HSInstance.getAppInfo().getActivity();
	}

	public static String getAppID() {
		return HSInstance.getAppInfo().getAppId();
	}

	public static String getChannalString() {
		return HSInstance.getAppInfo().getChannelId();
	}

	public static String getUid() {
		return HSInstance.getUid();
	}

	public static String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Each step can give null (no Wi-Fi service, no connection info, no MAC), and every null
		// ends as "".
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		String mac = info == null ? null : info.getMacAddress();
		return mac == null ? "" : mac;
	}

	/**
	 * Shared by both version getters; a package the package manager cannot find gives null, which
	 * they turn into "" and 0.
	 */
	private static PackageInfo packageInfo() {
		try {
			return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getVersionName() {
		PackageInfo info = packageInfo();
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static int getVersionCode() {
		PackageInfo info = packageInfo();
		return info == null ? 0 : info.versionCode;
	}

	public static String getImsiNumber() {
		String imsi = null;
		try {
			// Only a SecurityException is caught here, the case where the phone-state permission
			// is missing.
			imsi = ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		} catch (SecurityException e) {
			// No phone-state permission: no IMSI.
		}
		return imsi == null ? "" : imsi;
	}

	public static boolean networkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
