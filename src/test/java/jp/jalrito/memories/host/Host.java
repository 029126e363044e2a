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

	public static BlackCheckService prepareServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(app, BlackCheckService.class);
		BlackCheckService service = Robolectric.buildService(BlackCheckService.class, bind).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BlackCheckService.class), service.onBind(bind));
		return service;
	}
}
