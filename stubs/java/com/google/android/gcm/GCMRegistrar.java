/*
 * Stand-in for Google's GCM client library (not served; Google's push service is not rebuilt).
 * Nothing registers this device on a server here. Called members only.
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

	private GCMRegistrar() {
	}

	/** The library releases its receiver here; the stand-in holds none. */
	public static void onDestroy(Context context) {
	}

	public static boolean isRegisteredOnServer(Context context) {
		return false;
	}
}
