/*
 * Builds ActivityGroupActivity directly and checks its children and lifecycle: eight child
 * activities are registered under fixed ids, and the decor views of four of them are stacked in
 * order in one frame under the content view. EngineLog.mark records a position in the engine call
 * log, and await waits for a named call after that position. This confirms that the group hands
 * itself to the engine, and that pausing and resuming reach MainActivity as OnSuspend and
 * OnResume.
 */
package jp.jalrito.memories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import jp.jalrito.memories.host.EngineLog;
import jp.jalrito.memories.host.Host;
import jp.jalrito.memories.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(HostRunner.class)
public class GroupTest {

	@Test
	public void groupStartsEightChildrenAndStacksTheirViews() {
		// Services are prepared before building, because setup() runs create, start and resume in
		// one go.
		Host.prepareServices();
		long mark = EngineLog.mark();
		ActivityController<ActivityGroupActivity> controller = Robolectric.buildActivity(ActivityGroupActivity.class).setup();
		ActivityGroupActivity group = controller.get();
		String[] ids = { "TOS_MainActivity", "TOS_SubViewActivity", "TOS_HTTPConnectActivity", "TOS_SoundActivity",
				"TOS_PurchaseActivity", "TOS_PostActivity", "TOS_OutLineActivity", "TOS_UtilPurchaseActivity" };
		for (String id : ids) assertNotNull(id, group.getLocalActivityManager().getActivity(id));
		ViewGroup content = group.findViewById(android.R.id.content);
		// The frame is the content view's first child.
		ViewGroup frame = (ViewGroup) content.getChildAt(0);
		String[] stacked = { "TOS_MainActivity", "TOS_SubViewActivity", "TOS_SoundActivity", "TOS_OutLineActivity" };
		assertEquals(stacked.length, frame.getChildCount());
		for (int i = 0; i < stacked.length; i++) {
			Activity child = group.getLocalActivityManager().getActivity(stacked[i]);
			// An identity check: each slot holds that child's own decor view, in this exact order.
			assertTrue(stacked[i], frame.getChildAt(i) == child.getWindow().getDecorView());
		}
		EngineLog.await(mark, "ActivityGroupActivity.SetActivityJavaObject()");

		// Pausing the group reaches the engine as OnSuspend, and resuming it as OnResume.
		controller.pause();
		EngineLog.await(mark, "MainActivity.OnSuspend()");
		controller.resume();
		EngineLog.await(mark, "MainActivity.OnResume()");
	}
}
