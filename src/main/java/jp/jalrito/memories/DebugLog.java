/*
 * Log wrapper that drops every message unless isDebug is set. LogInit sets the flag from the app's
 * FLAG_DEBUGGABLE.
 */
package jp.jalrito.memories;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class DebugLog {
	/**
	 * Stays true until LogInit runs, and stays unchanged if the package lookup fails.
	 */
	public static boolean isDebug = true;
	/**
	 * Tag for overloads that take no tag.
	 */
	public static String  m_DefaultTag = "Arms";
	
	public static void LogInit(Context context) {
		boolean debuggable = false;
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo appinfo = pm.getApplicationInfo(
					context.getPackageName(), 0);
			if ((appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
				debuggable = true;
			} else {
				debuggable = false;
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		isDebug = debuggable;
	}
	
	public static void d(String message) {
		if(isDebug)
			Log.d(m_DefaultTag,message);
	}
	
	public static void d(String tag,String message) {
		if(isDebug)
			Log.d(tag,message);
	}
	
	public static void e(String message) {
		if(isDebug)
			Log.e(m_DefaultTag, message);
	}
	
	public static void e(String tag,String message) {
		if(isDebug)
			Log.e(tag,message);
	}
	
	public static void i(String message) {
		if(isDebug)
			Log.i(m_DefaultTag, message);
	}
	
	public static void i(String tag,String message) {
		if(isDebug)
			Log.i(tag,message);
	}
	
	public static void v(String message) {
		if(isDebug)
			Log.v(m_DefaultTag, message);
	}
	
	public static void v(String tag,String message) {
		if(isDebug)
			Log.v(tag,message);
	}
	
	public static void w(String message) {
		if(isDebug)
		Log.w(m_DefaultTag, message);
	}

	public static void w(String tag,String message) {
		if(isDebug)
		Log.w(tag,message);
	}
}
