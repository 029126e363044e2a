/*
 * Checks rules the push client and service keep outside the main flow. The heartbeat interval
 * follows the strategy in the server's 1002 answers. Refused parameters come back with -1 to the
 * receiver or as a return value, and no command reaches the service. A push without pkg is matched
 * by appid. The PushCoco plug-in turns its calls into command-1 intents, whose packet JSON is read
 * back. Each test launches the group and builds a fresh PushHost; only some tests log in.
 */
package com.cocos.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.cocos.CCPush;
import com.cocos.push.service.MessagePacket;
import com.cocos.push.service.helper.AppMsgDbHelper;
import com.elravik.framework.PushCoco;

import example.PushServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import jp.jalrito.memories.ActivityGroupActivity;
import jp.jalrito.memories.host.Host;
import jp.jalrito.memories.host.HostRunner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

/** J26 heartbeat and refusals, J30 MESSAGE_V2, J31 the PushCoco plug-in. */
@RunWith(HostRunner.class)
public class PushRulesTest {

	private ActivityGroupActivity group;
	private PushHost host;

	@Before
	public void launch() throws Exception {
		group = Host.launchGroup();
		host = new PushHost();
	}

	@After
	public void stop() throws Exception {
		host.close();
	}

	@Test
	public void heartbeatFollowsTheServersStrategy() throws Exception {
		// Set before login, so the first strategy the client gets is 2 s.
		host.server.heartbeatSeconds = 2;
		host.ready();
		int before = host.server.received.size();
		// Moving the clock 2.1 s passes one interval, and a heartbeat 1002 must follow the index
		// taken just before.
		ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
		host.server.await(1002, before);
		// The 1002 answer's strategy is stored.
		host.server.heartbeatSeconds = 7;
		int next = host.server.received.size();
		ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
		host.server.await(1002, next);
		for (int i = 0; i < 100 && AppMsgDbHelper.readHeartBeatStrategy(host.app).getInterval() != 7; i++) Thread.sleep(20);
		assertEquals(7, AppMsgDbHelper.readHeartBeatStrategy(host.app).getInterval());
	}

	@Test
	public void refusedParametersComeBackAsFlagOneAnswers() throws Exception {
		CCPush.init(host.app, "app1", "ch1");
		CCPush.setAccount(host.app, "no spaces");
		// The account with a space is answered with -1 at once.
		assertEquals("account -1 no spaces", host.recorder.next());
		CCPush.setTags(host.app, Arrays.asList("ok", "bad-tag"));
		// Neither tag is taken: the accepted list is null and both are in the failed one.
		assertEquals("tags -1 null [ok, bad-tag]", host.recorder.next());
		// Both the 23:00–07:00 silent range and a timer a second in the past return -1.
		assertEquals(-1, CCPush.setSilentTime(host.app, 23, 0, 7, 0));
		assertEquals(-1, CCPush.setLocalTimer(host.app, false, System.currentTimeMillis() - 1000, "text", "title", ""));
		// None of the started services is a push service command, so nothing refused reached the
		// service.
		Intent started;
		while ((started = shadowOf(host.app).getNextStartedService()) != null) {
			assertTrue(started.toString(), !"cocos.push.service".equals(started.getAction()));
		}
	}

	@Test
	public void pushWithoutPackageReachesTheAppWithTheSameAppId() throws Exception {
		host.ready();
		ActivityManager am = (ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Collections.singletonList(new ActivityManager.RunningAppProcessInfo(
				host.app.getPackageName(), 1, new String[] { host.app.getPackageName() })));
		// Neither push names a package; only the one whose appid is app1 reaches this app.
		host.server.push("{\"appid\":\"other\",\"msg\":{\"msgid\":\"v0\",\"content\":{\"appmsg\":\"not mine\"}}}");
		host.server.push("{\"appid\":\"app1\",\"msg\":{\"msgid\":\"v1\",\"content\":{\"appmsg\":\"mine\"}}}");
		assertEquals("message mine", host.recorder.next());
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		// No second callback comes, so the other appid's push was dropped.
		assertNull(host.recorder.calls.poll());
	}

	/**
	 * Skips started services until one carries command 1, then reads its MessagePacket's data as
	 * JSON. Such an intent must be queued.
	 */
	private JSONObject sentPacket() throws Exception {
		Intent intent;
		do intent = shadowOf(host.app).getNextStartedService();
		while (intent.getIntExtra("command", -1) != 1);
		return new JSONObject(((MessagePacket) intent.getSerializableExtra("package")).getDataInfo());
	}

	@Test
	public void pushPluginDrivesCCPushWithTheManifestIds() throws Exception {
		PushCoco coco = new PushCoco(group);
		ShadowLooper.idleMainLooper();
		assertEquals("1.0.4", coco.getSDKVersion());
		coco.startPush();
		JSONObject login = sentPacket();
		assertEquals("login", login.getString("action"));
		// The app and channel ids are read from the manifest as they stand there.
		assertEquals("<push app id>", login.getString("appid"));
		assertEquals("<push channel id>", login.getString("channel"));
		coco.setAlias("hero");
		assertEquals("hero", sentPacket().getString("alias"));
		coco.setTags(new ArrayList<String>(Arrays.asList("vip")));
		assertEquals("set", sentPacket().getString("cmd"));
		coco.delAlias("hero");
		// Deleting the alias sends an empty alias.
		assertEquals("", sentPacket().getString("alias"));
		coco.closePush();
		assertEquals("logout", sentPacket().getString("action"));
	}
}
