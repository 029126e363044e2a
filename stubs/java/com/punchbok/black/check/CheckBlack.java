/*
 * Stand-in for the cheat-tool checker, whose blacklist server is not rebuilt. It matches the
 * running processes, the installed packages and the running tasks' activities against a
 * blacklist that stays empty unless a test sets one with setBlackList.
 */
package com.punchbok.black.check;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CheckBlack {

	private static final Set<String> blackList = new HashSet<String>();
	private static boolean showLog = false;

	public static synchronized void setBlackList(Collection<String> names) {
		blackList.clear();
		blackList.addAll(names);
	}

	public static void setShowLog(boolean show) {
		showLog = show;
	}

	/** Returns the blacklisted names found for the type ("process", "package", "activity"). */
	public static synchronized Map<String, String> getBlackInfo(Context context, String type, String appId, String version) {
		Map<String, String> found = new HashMap<String, String>();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if ("process".equals(type)) {
			List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
			if (list != null) for (ActivityManager.RunningAppProcessInfo p : list) match(found, p.processName, type);
		} else if ("package".equals(type)) {
			for (PackageInfo p : context.getPackageManager().getInstalledPackages(0)) match(found, p.packageName, type);
		} else if ("activity".equals(type)) {
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
			if (tasks != null) for (ActivityManager.RunningTaskInfo t : tasks) {
				if (t.topActivity != null) match(found, t.topActivity.getClassName(), type);
			}
		}
		if (showLog) Log.d("CheckBlack", type + " app " + appId + " v" + version + ": " + found);
		return found;
	}

	private static void match(Map<String, String> found, String name, String type) {
		if (name != null && blackList.contains(name)) found.put(name, type);
	}
}
