package jp.jalrito.memories.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: on SDK 35 Robolectric cannot run LocalActivityManager.startActivity (the
 * activity thread has no system context), so the child is built here the way the platform
 * would, created, started and resumed, and its window is handed back.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

	private final Map<String, Activity> children = new LinkedHashMap<String, Activity>();

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		Activity child = Robolectric.buildActivity(classOf(intent), intent)
				.create().start().postCreate(null).resume().get();
		children.put(id, child);
		return child.getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		return children.get(id);
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
