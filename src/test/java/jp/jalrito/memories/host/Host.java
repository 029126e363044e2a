package jp.jalrito.memories.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import jp.jalrito.memories.blackcheck.BlackCheckService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of a launch that Robolectric leaves to the test: a bound service is not
 * created by bindService, so BlackCheckService is created here and its binder handed to the
 * binding the app makes.
 */
public final class Host {

	public static BlackCheckService prepareServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(app, BlackCheckService.class);
		BlackCheckService service = Robolectric.buildService(BlackCheckService.class, bind).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BlackCheckService.class), service.onBind(bind));
		return service;
	}
}
