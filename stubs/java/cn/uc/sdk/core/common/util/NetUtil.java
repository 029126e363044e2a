/*
 * Stand-in for the UC SDK core's NetUtil (the platform SDK's core is not served): asks the
 * running application's ConnectivityManager for a connected network.
 */
package cn.uc.sdk.core.common.util;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetUtil {

	public static boolean isNetworkAvailable() {
		Context context = ActivityThread.currentApplication();
		if (context == null) return false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
