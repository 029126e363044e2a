/*
 * Tests the cheat-tool check and ThirdWrapper on the host built by HostRunner, using Robolectric
 * shadows for the package manager, the activity manager and dialogs. The check tests set
 * CheckBlack's static blacklist, launch the group activity and then read the latest dialog and
 * exit code. The wrapper test sets HSInstance through ThirdWrapper, fakes the process importance,
 * and drives the activity's lifecycle. It then reads the engine log from a mark taken just before
 * the lifecycle calls.
 */
package jp.jalrito.memories.blackcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;

import com.jalvatia.hailstone.HSInstance;
import com.punchbok.black.check.CheckBlack;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import jp.jalrito.memories.ActivityGroupActivity;
import jp.jalrito.memories.host.EngineLog;
import jp.jalrito.memories.host.Host;
import jp.jalrito.memories.host.HostRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.telmefen.plugin.ThirdWrapper;

/** J17 the cheat-tool check and J19 ThirdWrapper. */
@RunWith(HostRunner.class)
public class BlackCheckAndWrapperTest {

	/**
	 * The blacklist is static, so it is emptied after each test to keep one test's entry from
	 * reaching the next.
	 */
	@After
	public void clearBlackList() {
		CheckBlack.setBlackList(Collections.<String>emptyList());
	}

	/**
	 * Polls up to 250 times, 20 ms apart, running the main looper each time; it gives null if no
	 * dialog appeared in about 5 s.
	 */
	private static AlertDialog awaitDialog() throws InterruptedException {
		for (int i = 0; i < 250 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void blacklistedPackageShowsTheNoticeAndSchedulesTheExit() throws Exception {
		PackageInfo cheat = new PackageInfo();
		cheat.packageName = "com.cheat.speedhack";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(cheat);
		// The package is both installed and listed, so the check finds a match.
		CheckBlack.setBlackList(Collections.singletonList("com.cheat.speedhack"));
		ActivityGroupActivity group = Host.launchGroup();
		AlertDialog notice = awaitDialog();
		assertTrue(shadowOf(notice).getMessage().toString().contains("5秒后退出"));
		assertFalse(shadowOf(notice).isCancelable());
		// 5 s later the group finishes and the process ends.
		assertNull(Host.exitOf(() -> ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS)));
		// With 4900 ms and then 100 ms, the exit is shown to come at the 5 s mark with code 0, not
		// before.
		assertEquals(Integer.valueOf(0), Host.exitOf(() -> ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)));
		assertTrue(group.isFinishing());
	}

	@Test
	public void withNothingBlacklistedNothingHappensAndAppFinishUnbinds() throws Exception {
		ActivityGroupActivity group = Host.launchGroup();
		// Sleeping and idling give the check time to run before the test asserts that no dialog
		// appeared.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(group.isBlackServiceBinder);
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(Integer.valueOf(0), Host.exitOf(group::appFinish));
		// The connection unbound on finish must be the same one the check manager bound.
		assertEquals(group.mBlackCheckManager.conn, shadowOf(app).getUnboundServiceConnections().get(0));
		assertNull(ActivityGroupActivity.m_Instance);
	}

	@Test
	public void wrapperRecordsLoginLogsOutAndTracksTheForeground() {
		ActivityController<ActivityGroupActivity> controller = Host.launch();
		ThirdWrapper.loginRecord("player-42");
		assertEquals("player-42", HSInstance.getUid());
		ThirdWrapper.initialized("extra");
		assertEquals("YOUR_HS_APP_ID", HSInstance.getAppInfo().getAppId());

		Application app = RuntimeEnvironment.getApplication();
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = app.getPackageName();
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		// The shadow reports only this process, so isAppOnForeground follows its importance:
		// background here, so false.
		shadowOf(am).setProcesses(Collections.singletonList(process));
		assertFalse(ThirdWrapper.isAppOnForeground(app));
		// Back from the background, the engine is told "pause".
		long mark = EngineLog.mark();
		controller.pause().stop();
		assertFalse(ThirdWrapper.isAppForeground);
		// The importance turns to foreground before restart, so the restart finds the app in front
		// again.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		assertTrue(ThirdWrapper.isAppOnForeground(app));
		controller.restart();
		EngineLog.await(mark, "ThirdWrapper.excuteFunction(\"pause\")");
		assertTrue(ThirdWrapper.isAppForeground);

		// The logout dialog cannot be cancelled, and its positive button exits with code 0 and
		// finishes the activity.
		ThirdWrapper.logoutGame();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals(Integer.valueOf(0), Host.exitOf(() -> {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		}));
		assertTrue(controller.get().isFinishing());
	}
}
