package com.cocos.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;

import com.cocos.CCPush;
import com.cocos.CCPushRecevier;
import com.cocos.push.service.CCPushService;
import com.cocos.push.service.ExecuteThread;
import com.cocos.push.service.PushExecuteLogic;
import com.cocos.push.service.PushMethod;
import com.cocos.push.service.TaskExecutor;
import com.cocos.push.service.HelperTaskExecutor;
import com.cocos.push.service.helper.LocalTimerManager;
import com.cocos.push.service.helper.PushPreferences;

import example.PushServer;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for the push tests: Robolectric records startService, so the service is
 * created here and the commands the app sent are handed to it; the push server replacement is
 * named by the service's own test-server setting. A CCPushRecevier subclass, as an app gives one,
 * records its callbacks.
 */
final class PushHost {

	static final class Recorder extends CCPushRecevier {
		final LinkedBlockingQueue<String> calls = new LinkedBlockingQueue<String>();

		public void onStartPush(Context c, int ret) { calls.add("start " + ret); }
		public void onStopPush(Context c, int ret) { calls.add("stop " + ret); }
		public void onSetAccount(Context c, int ret, String account) { calls.add("account " + ret + " " + account); }
		public void onDelAccount(Context c, int ret) { calls.add("delAccount " + ret); }
		public void onMessage(Context c, String message) { calls.add("message " + message); }
		public void onSetTags(Context c, int ret, List<String> ok, List<String> failed) { calls.add("tags " + ret + " " + ok + " " + failed); }
		public void onDelTags(Context c, int ret, List<String> ok, List<String> failed) { calls.add("delTags " + ret + " " + ok + " " + failed); }
		public void onLocalTimer(Context c, String message) { calls.add("timer " + message); }

		/** The next callback, running the main looper while waiting up to 10 s. */
		String next() throws InterruptedException {
			for (int i = 0; i < 500; i++) {
				ShadowLooper.idleMainLooper();
				String call = calls.poll(20, TimeUnit.MILLISECONDS);
				if (call != null) return call;
			}
			throw new AssertionError("no callback");
		}
	}

	final Application app = RuntimeEnvironment.getApplication();
	final PushServer server;
	final Recorder recorder = new Recorder();
	ServiceController<CCPushService> service;
	private int startId = 0;

	PushHost() throws Exception {
		newProcess();
		server = new PushServer();
		PushPreferences.getSP(app).edit().putString("testServer", "127.0.0.1:" + server.port()).commit();
		IntentFilter filter = new IntentFilter("com.cocos.push.service.action.RECEIVE");
		filter.addAction("com.cocos.push.service.action.MESSAGE");
		filter.addAction("com.cocos.push.service.action.MESSAGE_V2");
		app.registerReceiver(recorder, filter);
	}

	/** The SDK as a new process finds it: its singletons otherwise hold the last run's context. */
	static void newProcess() throws Exception {
		Object timers = ReflectionHelpers.getStaticField(LocalTimerManager.class, "instance");
		if (timers != null) ((Handler) ReflectionHelpers.getField(timers, "handler")).removeCallbacksAndMessages(null);
		ReflectionHelpers.setStaticField(ExecuteThread.class, "thread", new HandlerThread("PushExecuteThread"));
		for (String[] single : new String[][] { { "ExecuteThread", "handler" }, { "TimerManager", "instance" },
				{ "helper.LocalTimerManager", "instance" }, { "helper.SilentTimeManager", "instance" },
				{ "helper.NotifyIconManager", "instance" }, { "helper.HeartBeatResponseBuilder", "instance" },
				{ "helper.CacheMsgBroadcaster", "instance" }, { "http.DeviceSubmitManager", "instance" },
				{ "http.ServerListManager", "instance" }, { "cache.AppMsgCacheDao", "instance" },
				{ "cache.AppMsgDbHelper", "instance" }, { "PushConnection", "transport" }, { "PushExecuteLogic", "serverList" },
				{ "CCPushService", "cachePackages" }, { "helper.AppMsgDbHelper", "receivedMsgIds" } }) {
			ReflectionHelpers.setStaticField(Class.forName("com.cocos.push.service." + single[0]), single[1], null);
		}
		PushExecuteLogic.connected = PushExecuteLogic.ready = PushExecuteLogic.initSent = false;
		PushExecuteLogic.retryRound = 0;
	}

	/**
	 * Waits until the app's start-up task and the service's threads have done the work they were
	 * given, running the main looper between, for what each hands on to the next.
	 */
	static void settle() throws InterruptedException {
		for (int round = 0; round < 3; round++) {
			CountDownLatch done = new CountDownLatch(3);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			TaskExecutor.execute(done::countDown);
			HelperTaskExecutor.execute(done::countDown);
			if (!done.await(10, TimeUnit.SECONDS)) throw new AssertionError("push work still running");
			Handler execute = ReflectionHelpers.getStaticField(ExecuteThread.class, "handler");
			if (execute != null) shadowOf(execute.getLooper()).idle();
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * Creates the service, as the app's first command does, once the app's start-up task has
	 * sent its commands, and hands them over: the service connects to the server meanwhile.
	 */
	void startService() throws InterruptedException {
		settle();
		service = Robolectric.buildService(CCPushService.class).create();
		deliver();
	}

	/** The app starts push and the service is ready: logged in. */
	void ready() throws Exception {
		CCPush.init(app, "app1", "ch1");
		CCPush.startPush(app);
		startService();
		String call = recorder.next();
		if (!call.equals("start 0")) throw new AssertionError(call);
	}

	/** A push to this app: {"appid":"app1","pkg":...,"msg":{"msgid":..,"content":{...}}[,options]}. */
	int push(String msgId, String content, String options) throws Exception {
		return server.push("{\"appid\":\"app1\",\"pkg\":\"" + app.getPackageName() + "\",\"msg\":{\"msgid\":\"" + msgId
				+ "\",\"content\":" + content + "}" + (options == null ? "" : ",\"options\":" + options) + "}");
	}

	/** The start command the app's RegisterTask sends. */
	Intent commandZero() {
		return com.cocos.push.service.helper.CommMethod.createIntent(app).putExtra("command", 0)
				.putExtra("apppackage", app.getPackageName()).putExtra("pushversion", 17005);
	}

	/** Hands every command the app has sent since to the service. */
	void deliver() {
		ShadowLooper.idleMainLooper();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if ("cocos.push.service".equals(intent.getAction())) {
				service.withIntent(intent).startCommand(0, ++startId);
			}
		}
	}

	void close() throws Exception {
		if (service != null) PushMethod.closeConnet();
		server.close();
		app.unregisterReceiver(recorder);
	}
}
