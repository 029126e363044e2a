/*
 * Local timers and silent time, sent through the service's commands 4, 5 and 6 and checked with
 * the main looper clock moved by hand. pass() first lets the service's background threads finish
 * through PushHost.settle(), then moves the clock so timers posted to the main looper fire.
 * timers() reads the cached timers after the same settling, so a fired timer's removal is counted.
 * Silent time is checked by the sound and vibrate bits of pushed notifications.
 */
package com.cocos.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.cocos.CCPush;
import com.cocos.push.service.helper.AppMsgDbHelper;
import com.cocos.push.service.helper.CommMethod;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import jp.jalrito.memories.SplashActivity;
import jp.jalrito.memories.host.Host;
import jp.jalrito.memories.host.HostRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

/** J28: local timers and silent time through the service's commands 4, 5 and 6. */
@RunWith(HostRunner.class)
public class PushTimersTest {

	private PushHost host;
	private NotificationManager notifications;

	@Before
	public void start() throws Exception {
		Host.launchGroup();
		host = new PushHost();
		notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * init without startPush; notifications the service shows as it starts are cleared so counts
	 * begin at zero.
	 */
	private void startService() throws Exception {
		CCPush.init(host.app, "app1", "ch1");
		host.startService();
		notifications.cancelAll();
	}

	@After
	public void stop() throws Exception {
		host.close();
	}

	/** Waits for the service's background work to land, then lets the time pass. */
	private void pass(long seconds) throws InterruptedException {
		PushHost.settle();
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
	}

	/** The timers cached, once the service's background work (a fired timer's removal) has landed. */
	private int timers() throws InterruptedException {
		PushHost.settle();
		return AppMsgDbHelper.readLocalTimerFromCache(host.app).size();
	}

	@Test
	public void dueTimerShowsItsNotificationOrTellsTheAppInFront() throws Exception {
		startService();
		// Due 60 s ahead: after pass(50) it waits in the cache unshown, and after pass(11), 61 s
		// in, it has fired and been removed.
		long due = System.currentTimeMillis() + 60000;
		assertEquals(0, CCPush.setLocalTimer(host.app, false, due, "Stamina is full", "Memories", "stamina"));
		host.deliver();
		pass(50);
		assertEquals(1, timers());
		assertEquals(0, shadowOf(notifications).size());
		pass(11);
		assertEquals(0, timers());
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Memories", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Stamina is full", shown.extras.getString(Notification.EXTRA_TEXT));
		// The tap opens SplashActivity with the timer's custom parameter as customParam.
		host.service.withIntent(shadowOf(shown.contentIntent).getSavedIntent()).startCommand(0, 50);
		Intent open = shadowOf(host.app).getNextStartedActivity();
		assertEquals(new ComponentName(host.app, SplashActivity.class), open.getComponent());
		assertEquals("stamina", open.getStringExtra("customParam"));

		// With the app in front, a timer due in 5 s, after 6 s, calls onLocalTimer instead of
		// showing a notification.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(host.app, SplashActivity.class);
		shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		CCPush.setLocalTimer(host.app, false, System.currentTimeMillis() + 5000, "x", "", "front");
		host.deliver();
		pass(6);
		assertEquals("timer front", host.recorder.next());
	}

	@Test
	public void cancelledTimersGoAndLateOnesFireOnlyWhenAllowed() throws Exception {
		startService();
		long due = System.currentTimeMillis() + 60000;
		// Two timers with the same time differ in text and parameter; a cancel with all four
		// fields removes only the first.
		CCPush.setLocalTimer(host.app, false, due, "one", "t", "1");
		CCPush.setLocalTimer(host.app, false, due, "two", "t", "2");
		host.deliver();
		pass(0);
		assertEquals(2, timers());
		CCPush.cancelLocalTimer(host.app, due, "one", "t", "1");
		host.deliver();
		pass(0);
		assertEquals(1, timers());
		// Another game's timer stays through this app's cancel, and fires.
		host.service.withIntent(CommMethod.createIntent(host.app).putExtra("command", 4).putExtra("package", "com.other.game")
				.putExtra("time", due).putExtra("notifyText", "other")).startCommand(0, 40);
		pass(0);
		// A command 4 naming another package adds a third timer, which shows as two after this
		// app's cancel.
		assertEquals(2, timers());
		CCPush.cancelAllLocalTimer(host.app);
		host.deliver();
		pass(61);
		// After 61 s the other game's timer has fired and left the cache, and no notification is
		// shown here.
		assertEquals(0, timers());
		assertEquals(0, shadowOf(notifications).size());

		// Timers found past their time when the service is created again.
		long soon = System.currentTimeMillis() + 1500;
		// Both are due in 1.5 s. The 1.6 s sleep puts them past their time before the service is
		// built again from a fresh process state.
		CCPush.setLocalTimer(host.app, true, soon, "late but allowed", "t", "a");
		CCPush.setLocalTimer(host.app, false, soon, "late", "t", "b");
		host.deliver();
		pass(0);
		Thread.sleep(1600);
		PushHost.newProcess();
		startService();
		pass(29);
		// The one set with false is gone. The one set with true stays and shows between 29 and 31
		// s later.
		assertEquals(1, timers());
		assertEquals(0, shadowOf(notifications).size());
		pass(2);
		assertEquals(1, shadowOf(notifications).size());
		assertEquals("late but allowed", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void silentTimeIsReportedAndMutesPushedNotifications() throws Exception {
		// Waits out minutes 0 and 1439 of the day, so the 0:00–23:59 range holds the current
		// minute with room at both ends.
		Calendar now = Calendar.getInstance();
		while (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) == 0
				|| now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) == 1439) {
			Thread.sleep(1000);
			now = Calendar.getInstance();
		}
		host.ready();
		notifications.cancelAll();
		assertEquals(0, CCPush.setSilentTime(host.app, 0, 0, 23, 59));
		host.deliver();
		pass(0);
		// A 1008 broadcast reports the set, with operate type 1 and error code 0.
		Intent reported = shadowOf(host.app).getBroadcastIntents().stream()
				.filter(i -> i.getIntExtra("msg_id", 0) == 1008).findFirst().get();
		assertEquals(1, reported.getIntExtra("silentTimeOperateType", 0));
		assertEquals(0, reported.getIntExtra("error_code", -1));

		host.push("s1", "{\"title\":\"Quiet\",\"msg\":\"x\"}", null);
		for (int i = 0; i < 250 && shadowOf(notifications).size() == 0; i++) pass(0);
		Notification quiet = shadowOf(notifications).getAllNotifications().get(0);
		// Inside silent time neither sound nor vibrate is set.
		assertEquals(0, quiet.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));

		assertEquals(0, CCPush.delSilentTime(host.app));
		host.deliver();
		pass(0);
		host.push("s2", "{\"title\":\"Loud\",\"msg\":\"x\"}", null);
		for (int i = 0; i < 250 && shadowOf(notifications).size() < 2; i++) pass(0);
		Notification loud = shadowOf(notifications).getAllNotifications().get(1);
		assertTrue((loud.defaults & Notification.DEFAULT_SOUND) != 0);

		// A range within this hour that has not begun, or has ended, is not silent.
		now = Calendar.getInstance();
		// A range in this hour that has not begun or has ended: at 10:30 it is 10:28–10:29, and at
		// 10:01 it is 10:02–10:03, so minutes stay within 0 to 59.
		int h = now.get(Calendar.HOUR_OF_DAY), m = now.get(Calendar.MINUTE);
		assertEquals(0, m < 2 ? CCPush.setSilentTime(host.app, h, m + 1, h, m + 2) : CCPush.setSilentTime(host.app, h, m - 2, h, m - 1));
		host.deliver();
		pass(0);
		host.push("s3", "{\"title\":\"Loud\",\"msg\":\"y\"}", null);
		for (int i = 0; i < 250 && shadowOf(notifications).size() < 3; i++) pass(0);
		assertTrue((shadowOf(notifications).getAllNotifications().get(2).defaults & Notification.DEFAULT_SOUND) != 0);
	}
}
