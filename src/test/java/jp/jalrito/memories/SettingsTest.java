/*
 * Tests call MainActivity's engine-facing methods on an activity from the host launcher and read
 * the results back through Robolectric shadows. They cover stored settings, vibration, the
 * clipboard, keep-screen-on, device strings, free storage, the store page and the version-up
 * dialog. The last test posts form parameters to a local HTTP server and checks what arrived and
 * how a failing status is raised.
 */
package jp.jalrito.memories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.view.WindowManager;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.jalrito.memories.host.Host;
import jp.jalrito.memories.host.HostRunner;
import jp.jalrito.memories.host.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/** J6: settings and device services MainActivity gives the engine. */
@RunWith(HostRunner.class)
public class SettingsTest {

	@Test
	public void engineStoresSettingsAndStoredValueWinsOnRegister() {
		MainActivity main = Host.child(Host.launchGroup(), "TOS_MainActivity");
		// A key never stored reads as null for strings and 0 for ints.
		assertNull(main.PullSystemStringData("name"));
		main.PutSystemStringData("name", "hero");
		assertEquals("hero", main.PullSystemStringData("name"));
		assertEquals(0, main.PullSystemIntData("level"));
		main.PutSystemIntData("level", 12);
		assertEquals(12, main.PullSystemIntData("level"));
		// Register stores the default only when the key is absent and returns the value then held:
		// 5 for the new volume, and 12 for the level already set to 12.
		assertEquals(5, main.RegisterSystemIntData("volume", 5));
		assertEquals(5, main.PullSystemIntData("volume"));
		assertEquals(12, main.RegisterSystemIntData("level", 3));
		assertEquals(12, main.PullSystemIntData("level"));
	}

	@Test
	public void deviceServicesReachTheDevice() {
		MainActivity main = Host.child(Host.launchGroup(), "TOS_MainActivity");
		main.SetVibration(300);
		Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		main.StopVibration();
		assertFalse(shadowOf(vibrator).isVibrating());

		main.SetTextToClipBord("invite-code");
		assertEquals("invite-code", ((android.text.ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		main.DisplyaSleepEnable(false);
		// The flag change is posted to the UI thread, so the looper must run before the window is
		// read.
		ShadowLooper.idleMainLooper();
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(main.mGLSurfaceView.getKeepScreenOn());
		main.DisplyaSleepEnable(true);
		ShadowLooper.idleMainLooper();
		assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertFalse(main.mGLSurfaceView.getKeepScreenOn());

		ShadowBuild.setManufacturer("abc");
		ShadowBuild.setModel("X2");
		// The manufacturer is capitalised and put before the model, unless the model already
		// starts with it, as sony and sony-Z5 give Sony-Z5.
		assertEquals("Abc X2", main.GetDeviceModel());
		ShadowBuild.setManufacturer("sony");
		ShadowBuild.setModel("sony-Z5");
		assertEquals("Sony-Z5", main.GetDeviceModel());
		assertEquals(android.os.Build.VERSION.RELEASE, main.GetOSVersion());
		ShadowStatFs.registerStats(main.getFilesDir(), 1000, 10, 10);
		// The expected value is the 1000 registered blocks times the shadow's 4096-byte block
		// size.
		assertEquals(1000L * 4096, main.GetFreeSDCardMemory());
		assertEquals("1.0", main.getApplicationVersion());
		assertTrue(main.isLoadAllRes());

		main.OpenMarket();
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals("market://details?id=jp.jalrito.memories", market.getDataString());
	}

	@Test
	public void versionUpDialogOpensTheMarketAndComesBack() {
		MainActivity main = Host.child(Host.launchGroup(), "TOS_MainActivity");
		main.MakeVersionUpDialog();
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("javamainactivity.text00", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("market://details?id=jp.jalrito.memories", shadowOf(main).getNextStartedActivity().getDataString());
		// The click opens the store, and a new dialog takes the first one's place, still showing
		// on return.
		assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void postSendsTheParamsAndThrowsOnAnythingButOk() throws Exception {
		try (LocalServer server = new LocalServer()) {
			server.answer("/ok", 200, "").answer("/bad", 500, "no");
			// A LinkedHashMap keeps insertion order, so the body is exactly a=1&b=2.
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("a", "1");
			params.put("b", "2");
			MainActivity.post(server.url("/ok"), params);
			LocalServer.Request request = server.take();
			assertEquals("POST", request.method);
			assertEquals("a=1&b=2", request.body());
			assertEquals("application/x-www-form-urlencoded;charset=UTF-8", request.headers.get("content-type"));
			try {
				MainActivity.post(server.url("/bad"), params);
				fail("a 500 answer was taken");
			} catch (IOException expected) {
				// The 500 answer surfaces as an IOException whose message names the status code.
				assertTrue(expected.getMessage().contains("500"));
			}
		}
	}
}
