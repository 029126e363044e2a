/*
 * Drives pushes from the local PushServer through a logged-in service and checks what the device
 * shows and answers. It checks notification title, text and sound, vibrate and ongoing bits, the
 * 1006 receipt carrying the push's seq and msgid, and what tapping the notification starts. Each
 * test gets a fresh PushHost logged in by ready() with the notification list emptied, so counts
 * start at zero, and stop() closes it. Cases that must show nothing (a repeated msgid, an app in
 * front, a pass-through to a stopped app) sleep and run the main looper before asserting, giving a
 * wrong delivery time to appear.
 */
package com.cocos.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import example.PushServer;

import java.util.Collections;

import jp.jalrito.memories.SplashActivity;
import jp.jalrito.memories.host.Host;
import jp.jalrito.memories.host.HostRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** J26, J27: pushes delivered as notifications or pass-through messages, with receipts. */
@RunWith(HostRunner.class)
public class PushDeliveryTest {

	private PushHost host;
	private NotificationManager notifications;

	@Before
	public void ready() throws Exception {
		Host.launchGroup();
		host = new PushHost();
		// The shadow of this manager records every notification posted, which is what the size and
		// list checks below read.
		notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		host.ready();
		// Only the pushes' notifications are counted, not the service's own.
		notifications.cancelAll();
	}

	@After
	public void stop() throws Exception {
		host.close();
	}

	private Notification awaitNotification(int count) throws InterruptedException {
		// Polls up to 250 times at 20 ms, about 5 s, running the main looper each round so work
		// posted to it lands.
		for (int i = 0; i < 250 && shadowOf(notifications).size() < count; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		// The count must match exactly, and the last one is returned: with count 1 that is index
		// 0.
		assertEquals(count, shadowOf(notifications).size());
		return shadowOf(notifications).getAllNotifications().get(count - 1);
	}

	/** The host taps the notification: its pending intent reaches the service. */
	private void tap(Notification shown) {
		// Robolectric only stores the intent inside a pending intent, so it is taken out and
		// handed to the service as a command, as if the system had sent it.
		Intent click = shadowOf(shown.contentIntent).getSavedIntent();
		host.service.withIntent(click).startCommand(0, 99);
	}

	@Test
	public void pushShowsANotificationWhoseTapOpensTheAppAndTheReceiptCarriesItsSeq() throws Exception {
		// No options are given, so the defaults apply and sound is on.
		int seq = host.push("m1", "{\"title\":\"Event\",\"msg\":\"Starts now\"}", null);
		Notification shown = awaitNotification(1);
		assertEquals("Event", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Starts now", shown.extras.getString(Notification.EXTRA_TEXT));
		assertTrue((shown.defaults & Notification.DEFAULT_SOUND) != 0);
		// Finds the first 1006 packet from index 0 of what the server received, which is the
		// receipt for this push.
		PushServer.Packet receipt = host.server.await(1006, 0);
		assertEquals(seq, receipt.seq);
		assertEquals("m1", receipt.json().getJSONObject("msg").getString("msgid"));
		assertEquals(0, receipt.json().getInt("ret_code"));

		tap(shown);
		Intent open = shadowOf(host.app).getNextStartedActivity();
		assertEquals(new ComponentName(host.app, SplashActivity.class), open.getComponent());
		// The tap also clears the notification.
		assertEquals(0, shadowOf(notifications).size());

		// The same msgid again is dropped.
		host.push("m1", "{\"title\":\"Event\",\"msg\":\"Starts now\"}", null);
		// A receipt is still sent for the repeated msgid, so its arrival after the first receipt
		// shows the push was handled before the absence is checked.
		host.server.await(1006, host.server.received.indexOf(receipt) + 1);
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void urlPushAsksBeforeOpeningWhenItSaysSoAndNotInFront() throws Exception {
		// The options ask for a confirm before opening the URL, no sound, and delete "no".
		host.push("m2", "{\"title\":\"News\",\"msg\":\"Read\"}",
				"{\"on_click\":{\"open_url\":{\"url\":\"news.example/a\",\"confirm\":\"yes\"}},\"alert\":{\"sound\":\"no\",\"delete\":\"no\"}}");
		Notification shown = awaitNotification(1);
		// Sound is off by option while vibrate stays on, and delete "no" makes the notification
		// ongoing.
		assertEquals(0, shown.defaults & Notification.DEFAULT_SOUND);
		assertTrue((shown.defaults & Notification.DEFAULT_VIBRATE) != 0);
		assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		tap(shown);
		// No running tasks are set yet, so the app is not in front and the tap brings up the
		// confirm dialog instead of opening at once.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Open this link in the browser?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("http://news.example/a", shadowOf(host.app).getNextStartedActivity().getDataString());

		// While the app is in front no notification shows.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// A task whose top activity is SplashActivity makes the service count the app as in front.
		task.topActivity = new ComponentName(host.app, SplashActivity.class);
		shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		// Taking the size first makes await find only m3's receipt, not an earlier one.
		int before = host.server.received.size();
		host.push("m3", "{\"title\":\"Hidden\",\"msg\":\"x\"}", null);
		host.server.await(1006, before);
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void passThroughReachesTheRunningAppOrWaitsForItsNextStart() throws Exception {
		ActivityManager am = (ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				host.app.getPackageName(), 1, new String[] { host.app.getPackageName() });
		// A running process with the app's package makes the pass-through go straight to the
		// receiver's onMessage.
		shadowOf(am).setProcesses(Collections.singletonList(process));
		host.push("p1", "{\"appmsg\":\"gift:100\"}", null);
		assertEquals("message gift:100", host.recorder.next());

		// With no processes the app counts as stopped, and the receipt arrives but no callback
		// does.
		shadowOf(am).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
		int before = host.server.received.size();
		host.push("p2", "{\"appmsg\":\"gift:200\"}", null);
		host.server.await(1006, before);
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertNull(host.recorder.calls.poll());
		// The app starts again: the stored message is sent to it.
		host.app.startService(host.commandZero());
		// The command-zero start the app's RegisterTask would send reaches the service, which
		// hands over the stored message.
		host.deliver();
		assertEquals("message gift:200", host.recorder.next());
		// next() has taken the message off the queue and no copy follows, so a stored message is
		// delivered once.
		assertFalse(host.recorder.calls.contains("message gift:200"));
	}
}
