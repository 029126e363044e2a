package com.cocos.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cocos.push.service.MessagePacket;
import com.cocos.push.service.helper.PushPackageCodec;
import com.cocos.push.service.model.AliasInfo;
import com.cocos.push.service.model.PushMessage;
import com.cocos.push.service.model.ServiceConfigResponse;
import com.cocos.push.service.model.ServiceConfigResult;
import com.cocos.push.service.model.TagCommand;
import com.cocos.push.service.model.TagResult;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The push protocol's bodies and framing, which every push job rests on. */
@RunWith(RobolectricTestRunner.class)
public class PushPackageCodecTest {

	@Test
	public void configRepliesCarryTheirStrategy() {
		ServiceConfigResult init = (ServiceConfigResult) PushPackageCodec.parseBody(1001,
				"{\"ret_code\":0,\"strategy\":{\"interval\":240,\"retrys\":2}}");
		assertEquals("0 240 0 2", init.getRetCode() + " " + init.getInterval() + " " + init.getTimeout() + " " + init.getRetrys());
		assertEquals(-1, ((ServiceConfigResult) PushPackageCodec.parseBody(1001, "{}")).getRetCode());
		ServiceConfigResponse beat = (ServiceConfigResponse) PushPackageCodec.parseBody(1002,
				"{\"ret_code\":0,\"strategy\":{\"interval\":90,\"timeout\":5,\"retrys\":1}}");
		assertEquals("90 5 1", beat.getInterval() + " " + beat.getTimeout() + " " + beat.getRetrys());
		assertNull(PushPackageCodec.parseBody(1003, "not json"));
		assertNull(PushPackageCodec.parseBody(9999, "{}"));
	}

	@Test
	public void pushOptionsSetTheNotificationsBehaviour() {
		String base = "{\"appid\":\"a\",\"pkg\":\"p\",\"msg\":{\"msgid\":\"m\",\"content\":{\"title\":\"T\",\"msg\":\"M\"}}";
		PushMessage plain = (PushMessage) PushPackageCodec.parseBody(1006, base + "}");
		assertEquals("T M m", plain.getTitle() + " " + plain.getMsg() + " " + plain.getMsgId());
		assertFalse(plain.isCustomAlert());
		assertTrue(plain.isAlertDelete());

		PushMessage full = (PushMessage) PushPackageCodec.parseBody(1006, base + ",\"options\":\"{\\\"icon\\\":\\\"http://i/x.png\\\","
				+ "\\\"on_click\\\":{\\\"open_url\\\":{\\\"url\\\":\\\"u\\\",\\\"confirm\\\":\\\"no\\\"}},\\\"alert\\\":{\\\"vibrate\\\":\\\"no\\\"}}\"}");
		assertEquals("http://i/x.png u", full.getIconUrl() + " " + full.getOnClickUrl());
		assertFalse(full.isOnClickConfirm());
		assertTrue(full.isCustomAlert() && full.isAlertSound() && !full.isAlertVibrate() && full.isAlertDelete());

		PushMessage silent = (PushMessage) PushPackageCodec.parseBody(1006, base + ",\"options\":{\"debug\":{\"flag\":\"silent\"},\"icon\":\"x\"}}");
		assertTrue(silent.isSilent());
		assertNull(silent.getIconUrl());
	}

	@Test
	public void tagAndAliasBodiesBothWays() throws Exception {
		TagResult tags = (TagResult) PushPackageCodec.parseBody(1004, "{\"cmd\":\"set\",\"succeed_tags\":[],\"failed_tags\":[\"x\"]}");
		assertNull(tags.getSuccessTags());
		assertEquals(Arrays.asList("x"), tags.getFailTags());
		assertNull(PushPackageCodec.parseBody(1004, "{\"succeed_tags\":\"x\"}"));

		TagCommand command = new TagCommand();
		command.setCmd("del");
		assertFalse(new JSONObject(PushPackageCodec.generatePackageBody(1004, command)).has("tags"));
		assertEquals("", new JSONObject(PushPackageCodec.generatePackageBody(1005, new AliasInfo())).getString("alias"));
		assertEquals("{}", PushPackageCodec.generatePackageBody(1005, command));
	}

	@Test
	public void packetsAreFramedWithABigEndianHeader() {
		MessagePacket packet = new MessagePacket(1003, "{\"a\":\"é\"}");
		packet.setSeq(7);
		ByteBuffer data = ByteBuffer.wrap(packet.getData());
		assertEquals(24 + 10, data.capacity());
		assertEquals("1 10 1003 7 0 0", data.getInt() + " " + data.getInt() + " " + data.getInt() + " " + data.getInt() + " "
				+ data.getInt() + " " + data.getInt());
		MessagePacket beat = new MessagePacket(1002, null);
		assertEquals(24, beat.getData().length);
		assertEquals("", beat.getDataInfo());
	}
}
