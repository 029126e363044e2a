/*
 * Covers local notifications scheduled through AlarmManager and GCM push messages.
 * setLocalNotification schedules an elapsed-realtime wakeup alarm; firing its PendingIntent runs
 * NotificationReceiver, which posts notification 1239 for a cached app process and posts nothing
 * when the app is in the foreground. appProcess sets the task and process lists that Robolectric
 * reports. A GCM message is broadcast, the receiver starts GCMIntentService, and deliver runs that
 * service by hand; the service posts notification 123456789 with the message's title, subtitle and
 * ticker. Both kinds of notification open SplashActivity.
 */
package jp.jalrito.memories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.Collections;

import jp.jalrito.memories.host.Host;
import jp.jalrito.memories.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/** J7 local notifications and J8 GCM. */
@RunWith(HostRunner.class)
public class NotificationTest {

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The app's process as the system ranks it; its task stays in the task list either way. */
	private static void appProcess(int importance) {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, ActivityGroupActivity.class);
		// The group stays the top task in both cases; only the process importance differs.
		shadowOf(am).setTasks(Collections.singletonList(task));
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 0, null);
		process.importance = importance;
		shadowOf(am).setProcesses(Collections.singletonList(process));
	}

	@Test
	public void localNotificationAlarmPostsTheBodyAndOpensTheSplash() throws Exception {
		MainActivity main = Host.child(Host.launchGroup(), "TOS_MainActivity");
		long now = SystemClock.elapsedRealtime();
		// 3600 is in seconds, so the alarm fires 3600 × 1000 ms after now.
		main.setLocalNotification("stamina full", 3600);
		AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		assertEquals(now + 3600 * 1000, alarm.getTriggerAtMs());

		appProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
		// Firing the PendingIntent delivers the alarm broadcast, and idling runs the receiver.
		alarm.operation.send();
		ShadowLooper.idleMainLooper();
		Notification shown = shadowOf(notifications()).getNotification(1239);
		assertEquals("stamina full", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("javapush.text00", shown.extras.getString(Notification.EXTRA_TITLE));
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void noLocalNotificationWhileTheAppIsInFront() {
		appProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		// The receiver is called directly with a body; in the foreground it posts nothing.
		new NotificationReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtra("body", "hidden"));
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void registrationIdCountsOnlyForTheAppVersionItWasStoredWith() {
		MainActivity main = Host.child(Host.launchGroup(), "TOS_MainActivity");
		assertFalse(main.isRegistrationSucceed());
		// storeRegistrationId records the id together with the current version code.
		main.storeRegistrationId();
		assertTrue(main.isRegistrationSucceed());
		ShadowPackageManager pm = shadowOf(main.getPackageManager());
		// Raising the installed version code to 2 makes the stored id no longer count.
		pm.getInternalMutablePackageInfo(main.getPackageName()).versionCode = 2;
		assertFalse(main.isRegistrationSucceed());
	}

	private static Intent gcmMessage() {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("jp.jalrito.memories");
	}

	/** GCM broadcasts the message; the service the receiver starts is run by the host. */
	private static void deliver(Intent message) {
		Application app = RuntimeEnvironment.getApplication();
		// Cleared first so that getNextStartedService returns the start made by this broadcast.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(message);
		ShadowLooper.idleMainLooper();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), start.getComponent().getClassName());
		// Robolectric does not run started services, so the IntentService is built and its intent
		// handled here.
		Robolectric.buildIntentService(GCMIntentService.class, start).create().handleIntent();
	}

	@Test
	public void gcmMessagePostsItsNotificationAndEmptyOnesPostNone() {
		Host.launchGroup();
		Intent message = gcmMessage().putExtra("title", "Event").putExtra("subtitle", "Starts now").putExtra("ticker", "New event");
		deliver(message);
		Notification shown = shadowOf(notifications()).getNotification(123456789);
		assertEquals("Event", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Starts now", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("New event", shown.tickerText.toString());
		assertEquals(SplashActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		notifications().cancelAll();
		// An empty message, with no title, subtitle or ticker, posts nothing.
		deliver(gcmMessage());
		// Handing the full message straight to PushNotification posts nothing either.
		Robolectric.buildIntentService(PushNotification.class, message).create().handleIntent();
		assertEquals(0, shadowOf(notifications()).size());
	}
}
