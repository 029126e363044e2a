/*
 * Tests three hailstone services after launch: feedback submission, redeem codes and the
 * HTTPMethod helpers. Both listeners push one string per callback into results, and result() takes
 * it with a 10-second limit, so each call expects exactly one callback. Before each test the group
 * is launched, a player login is recorded, and HSFeedback's static submitTime is set to -1 so the
 * first submission gets through. The feedback and redeem tests talk to local FeedbackServer and
 * RedeemServer instances; the HTTP test uses a LocalServer whose take() hands back the recorded
 * requests in order.
 */
package com.jalvatia.hailstone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Base64;

import com.jalvatia.hailstone.HSFeedback.HSFeedback;
import com.jalvatia.hailstone.HSRedeem.HSRedeem;
import com.jalvatia.hailstone.HSUtils.HTTPMethod;

import example.FeedbackServer;
import example.RedeemServer;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.jalrito.memories.host.Host;
import jp.jalrito.memories.host.HostRunner;
import jp.jalrito.memories.host.LocalServer;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.telmefen.plugin.ThirdWrapper;

/** J20 feedback, J21 redeem codes, J22 HTTPMethod, after the launch initialized hailstone. */
@RunWith(HostRunner.class)
public class HailstoneTest {

	/**
	 * Callbacks can come from background threads; a blocking queue hands them to the test thread.
	 */
	private final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<String>();

	/**
	 * Feedback results become "code message", for example "0 Feedback successful".
	 */
	private final HSFeedbackListener feedback = (code, message) -> results.add(code + " " + message);

	/**
	 * Successes become "award N" and failures "code message", so one queue carries both kinds.
	 */
	private final HSRedeemListener redeem = new HSRedeemListener() {
		public void RedeemSuccess(int award) {
			results.add("award " + award);
		}

		public void RedeemFailed(int code, String message) {
			results.add(code + " " + message);
		}
	};

	@Before
	public void launch() {
		Host.launchGroup();
		ThirdWrapper.loginRecord("player-7");
		// submitTime is static and survives between tests; -1 lets the next feedback through the
		// check that answers code 1 to an immediate repeat.
		ReflectionHelpers.setStaticField(HSFeedback.class, "submitTime", -1L);
	}

	private String result() throws InterruptedException {
		// A null poll means no callback came within 10 s.
		String r = results.poll(10, TimeUnit.SECONDS);
		if (r == null) throw new AssertionError("no result");
		// The feedback thread tells the listener before it clears isSending.
		for (int i = 0; i < 500 && (Boolean) ReflectionHelpers.getStaticField(HSFeedback.class, "isSending"); i++) Thread.sleep(20);
		return r;
	}

	@Test
	public void feedbackReachesTheServiceWithTheAppAndDeviceDetails() throws Exception {
		FeedbackServer server = new FeedbackServer().start();
		try {
			HSFeedback.feedback("The battle screen freezes", "gm@mail.example", feedback);
			// The first submission is accepted with code 0.
			assertEquals("0 Feedback successful", result());
			String[] f = server.received.get(0);
			// The server stores each report as a field array; these positions carry the app id, an
			// empty value, the logged-in player, the contact address and the app version.
			assertEquals(Arrays.asList("<hailstone app id>", "", "player-7", "gm@mail.example", "1.0-1"),
					Arrays.asList(f[0], f[1], f[2], f[4], f[5]));
			// The text is sent Base64-encoded in field 7; flag 0 is Base64.DEFAULT.
			assertEquals("The battle screen freezes", new String(Base64.decode(f[7], 0), StandardCharsets.UTF_8));

			HSFeedback.feedback("Another one here", "", feedback);
			// A second send without resetting submitTime ends with code 1.
			assertTrue(result().startsWith("1 "));
			ReflectionHelpers.setStaticField(HSFeedback.class, "submitTime", -1L);
			HSFeedback.feedback("short", "", feedback);
			// Text that is too short and text of 251 characters both end with code 2.
			assertTrue(result().startsWith("2 "));
			char[] longText = new char[251];
			Arrays.fill(longText, 'x');
			HSFeedback.feedback(new String(longText), "", feedback);
			assertTrue(result().startsWith("2 "));
			// When the server refuses, its reason is passed through in the failure message.
			server.refusal = "closed";
			HSFeedback.feedback("Refused report", "", feedback);
			assertEquals("-1 Feedback failed : closed", result());
			server.stop();
			// With the server stopped, the generic connection failure is reported.
			HSFeedback.feedback("Unanswered report", "", feedback);
			assertEquals("-1 Feedback failed when connecting service", result());

			ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no active network, the same failure is reported; only the first report was ever
			// stored by the server.
			shadowOf(cm).setActiveNetworkInfo(null);
			HSFeedback.feedback("Offline report", "", feedback);
			assertEquals("-1 Feedback failed when connecting service", result());
			assertEquals(1, server.received.size());
		} finally {
			server.stop();
		}
	}

	@Test
	public void redeemCodesAreCheckedSignedAndMarkedUsed() throws Exception {
		// hold maps each code to its award; "gold" is not a number, which yields the data format
		// error.
		RedeemServer server = new RedeemServer().hold("GIFT&100", "100").hold("GOLD-1", "gold").hold("OLD-1", "5").start();
		try {
			HSRedeem.redeemWithCode("GIFT&100", redeem);
			assertEquals("award 100", result());
			// The used mark can arrive after the success callback, so the test polls up to 100 ×
			// 20 ms.
			for (int i = 0; i < 100 && !server.used.contains("GIFT&100"); i++) Thread.sleep(20);
			assertTrue(server.used.contains("GIFT&100"));
			int requests = server.requests;
			HSRedeem.redeemWithCode("GIFT&100", redeem);
			assertEquals("1 The code has been used", result());
			// The unchanged request count shows the repeat was refused without contacting the
			// server.
			assertEquals(requests, server.requests);

			HSRedeem.redeemWithCode("", redeem);
			// An empty code is refused as invalid with code 2.
			assertEquals("2 The code is invalid", result());
			HSRedeem.redeemWithCode("GOLD-1", redeem);
			assertEquals("4 Data format error", result());
			// A code marked used only on the server is also answered with code 1.
			server.used.add("OLD-1");
			HSRedeem.redeemWithCode("OLD-1", redeem);
			assertEquals("1 The code has been used", result());
			HSRedeem.redeemWithCode("NONE-1", redeem);
			// An unknown code returns the server's message with code -1.
			assertEquals("-1 no such code", result());
		} finally {
			server.stop();
		}
	}

	@Test
	public void httpMethodTalksToAServer() throws Exception {
		// try-with-resources closes the local server at the end.
		try (LocalServer server = new LocalServer()) {
			server.answer("/get", 200, "line1\nline2").answer("/form", 200, "")
					.answer("/zlib", 200, HTTPMethod.compress("packed".getBytes(StandardCharsets.UTF_8)), 0);
			String sep = System.getProperty("line.separator");
			// get appends the platform line separator after every line, the last one included.
			assertEquals("line1" + sep + "line2" + sep, HTTPMethod.get(server.url("/get")));
			// take() removes the recorded request, so each later take() sees the next one.
			server.take();
			HTTPMethod.post(server.url("/form"), Arrays.asList(new BasicNameValuePair("a", "1"), new BasicNameValuePair("b", "2 3")));
			// post form-encodes the pairs, and the space in "2 3" becomes +.
			assertEquals("a=1&b=2+3", server.take().body());
			assertEquals("packed", HTTPMethod.getZlib(server.url("/zlib")));
			server.take();
			// postZlib compresses what it sends and inflates the reply; decompressing the recorded
			// body gives back the sent text.
			assertEquals("packed", HTTPMethod.postZlib(server.url("/zlib"), "sent"));
			assertEquals("sent", new String(HTTPMethod.decompress(server.take().body), StandardCharsets.UTF_8));
			try {
				// No answer is set for this path, so getZlib must throw an exception with a
				// message.
				HTTPMethod.getZlib(server.url("/missing"));
				throw new AssertionError("a 404 was read");
			} catch (Exception expected) {
				assertTrue(expected.getMessage() != null);
			}
		}
	}
}
