/*
 * Tests how SdkResponse parses server replies: a code-1 reply exposes its state, id and data
 * fields and tells the registered listener its updateFreq on another thread, while other codes and
 * missing or bad bodies map to fixed negative codes.
 */
package cn.uc.sdk.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.jalrito.memories.host.HostRunner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** J24: the platform SDK's server replies. */
@RunWith(HostRunner.class)
public class SdkResponseTest {

	/**
	 * Clearing the static listener after each test keeps one test's listener from receiving
	 * another test's replies.
	 */
	@After
	public void noListener() {
		SdkResponse.setListener(null);
	}

	@Test
	public void successfulReplyGivesItsFieldsAndTellsTheListenerOnItsOwnThread() throws Exception {
		LinkedBlockingQueue<String> told = new LinkedBlockingQueue<String>();
		// The listener records the frequency with its thread name so the test can check where it
		// ran.
		SdkResponse.setListener(freq -> told.add(freq + " " + Thread.currentThread().getName()));
		SdkResponse r = new SdkResponse("system.config", "{\"state\":{\"code\":1,\"msg\":\"ok\",\"updateFreq\":30},\"id\":7,"
				+ "\"data\":{\"isAlpha\":1,\"openTestGame\":{\"status\":\" A \",\"message\":\"beta open\"}}}");
		assertTrue(r.isSuccess());
		assertEquals("ok", r.getMessage());
		assertEquals(7, r.getId());
		assertEquals(30, r.getUpdateFreq());
		assertTrue(r.isAlpha());
		assertTrue(r.isOpenTest());
		assertEquals("beta open", r.getOpenTestStatus().message);
		// The listener is told asynchronously, so this waits up to five seconds; a timeout gives
		// null and the test fails.
		String listener = told.poll(5, TimeUnit.SECONDS);
		assertTrue(listener.startsWith("30 "));
		// The prefix "30 " is three characters, so substring(3) is the listener's thread name.
		assertNotEquals(Thread.currentThread().getName(), listener.substring(3));
		JSONObject json = r.toJsonObject();
		assertEquals(1, json.getInt("code"));
		assertEquals(1, json.getJSONObject("state").getInt("code"));
	}

	@Test
	public void failuresKeepTheServerCodeOrTellTheNetworkState() {
		// Code 11 is not a success yet counts as a success code, so isSuccess and isSuccessCode
		// differ here.
		SdkResponse eleven = new SdkResponse("ucid.vip.info", "{\"state\":{\"code\":11,\"msg\":\"expired\"},\"id\":1,\"data\":[]}");
		assertFalse(eleven.isSuccess());
		assertTrue(eleven.isSuccessCode());
		assertEquals(11, eleven.getCode());
		assertFalse(new SdkResponse("x", "{\"state\":{\"code\":1,\"msg\":\"ok\"},\"id\":1,\"data\":{}}").isAlpha());
		assertFalse(new SdkResponse("x", "{\"state\":{\"code\":1,\"msg\":\"ok\"},\"id\":1,\"data\":{}}").isOpenTest());

		// A null body and a body lacking id and data both give -5.
		assertEquals(-5, new SdkResponse("x", null).getCode());
		assertEquals(-5, new SdkResponse("x", "{\"state\":{\"code\":1}}").getCode());
		assertEquals(-1, SdkResponse.getNetworkCode());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, createNetworkError, a non-JSON body and getNetworkCode all give
		// -3 instead of -1.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(-3, SdkResponse.createNetworkError("x").getCode());
		assertEquals(-3, new SdkResponse("x", "not json").getCode());
		assertEquals(-3, SdkResponse.getNetworkCode());
	}
}
