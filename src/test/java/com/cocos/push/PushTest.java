/*
 * Follows the client API end to end: init and startPush make the service send a 1001 init with
 * dvid and a 1003 register with app and channel, and start 0 comes back to the receiver. Account
 * and tag calls then return their results through the receiver. Unparsable replies must not stall
 * the later requests.
 */
package com.cocos.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cocos.CCPush;

import example.PushServer;

import java.util.Arrays;

import jp.jalrito.memories.host.Host;
import jp.jalrito.memories.host.HostRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** J25, J26, J30: the push client API through the service to the server and back. */
@RunWith(HostRunner.class)
public class PushTest {

	private PushHost host;

	@Before
	public void launch() throws Exception {
		Host.launchGroup();
		host = new PushHost();
	}

	@After
	public void stop() throws Exception {
		host.close();
	}

	@Test
	public void startPushRegistersLogsInAndAccountAndTagsComeBack() throws Exception {
		CCPush.init(host.app, "app1", "ch1");
		CCPush.startPush(host.app);
		host.startService();
		host.deliver();
		// Both packets are searched from index 0 of what the server received.
		PushServer.Packet init = host.server.await(1001, 0);
		assertTrue(init.json().has("dvid"));
		PushServer.Packet register = host.server.await(1003, 0);
		assertEquals("register", register.json().getString("action"));
		assertEquals("app1", register.json().getString("appid"));
		assertEquals("ch1", register.json().getString("channel"));
		assertEquals("start 0", host.recorder.next());

		CCPush.setAccount(host.app, "hero_1");
		host.deliver();
		// Each call is followed by deliver(), because the service only sees commands handed over
		// to it.
		assertEquals("account 0 hero_1", host.recorder.next());
		CCPush.setTags(host.app, Arrays.asList("vip", "cn"));
		host.deliver();
		assertEquals("tags 0 [vip, cn] null", host.recorder.next());

		// Replies that fail to parse tell the app nothing and leave the queue moving.
		host.server.replies.put(1004, "busy");
		// Replies of "busy" cannot be parsed, so gold and hero_2 get no callback, and the next one
		// seen is hero_3's.
		host.server.replies.put(1005, "busy");
		CCPush.setTags(host.app, Arrays.asList("gold"));
		CCPush.setAccount(host.app, "hero_2");
		CCPush.setAccount(host.app, "hero_3");
		host.deliver();
		assertEquals("account 0 hero_3", host.recorder.next());
	}
}
