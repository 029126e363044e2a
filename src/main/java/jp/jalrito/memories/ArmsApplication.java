/*
 * Application subclass whose onCreate only runs the default setup.
 */
package jp.jalrito.memories;

import android.app.Application;

public class ArmsApplication extends Application {
	private static final String CLIENT_ID = "<lobi client id>";

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
