package jp.jalrito.memories.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import jp.jalrito.memories.ActivityGroupActivity;
import jp.jalrito.memories.blackcheck.BlackCheckService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part of a launch that Robolectric leaves to the test: a bound service is not
 * created by bindService, so BlackCheckService is created here and its binder handed to the
 * binding the app makes.
 */
public final class Host {

	/** The group as the splash starts it, with its children created and resumed. */
	public static ActivityGroupActivity launchGroup() {
		return launch().get();
	}

	public static ActivityController<ActivityGroupActivity> launch() {
		prepareServices();
		ActivityController<ActivityGroupActivity> group = Robolectric.buildActivity(ActivityGroupActivity.class).setup();
		ShadowLooper.idleMainLooper();
		return group;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T child(ActivityGroupActivity group, String id) {
		return (T) group.getLocalActivityManager().getActivity(id);
	}

	/**
	 * Runs the code with System.exit stopped, as the host's part: the app's exits would end the
	 * test JVM. Gives the status the code exited with, or null when it did not exit.
	 */
	@SuppressWarnings("removal")
	public static Integer exitOf(Runnable code) {
		final Integer[] status = { null };
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit " + code);
			}
		});
		try {
			code.run();
		} catch (SecurityException e) {
			if (status[0] == null) throw e;
		} finally {
			System.setSecurityManager(before);
		}
		return status[0];
	}

	public static BlackCheckService prepareServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(app, BlackCheckService.class);
		BlackCheckService service = Robolectric.buildService(BlackCheckService.class, bind).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BlackCheckService.class), service.onBind(bind));
		return service;
	}
}
