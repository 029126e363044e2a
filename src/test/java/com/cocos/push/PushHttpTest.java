/*
 * Covers two HTTP paths: the service finding its push server through the list API and submitting
 * its device report, and RequestManager's status reporting and slot queue. The first test removes
 * the testServer preference, so the service has to ask PushApiServer, which points at the
 * PushServer's port. The report is refused first (gatherRetCode 1) and accepted later, and the
 * main looper clock moves a second at a time until the stored submit task is gone. The second test
 * sends requests to LocalServer paths with fixed statuses; every answer comes through the one
 * listener into the results queue, read in order by result().
 */
package com.cocos.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cocos.CCPush;
import com.cocos.push.service.helper.AppMsgDbHelper;
import com.cocos.push.service.helper.PushPreferences;
import com.valnetec.push.android.http.GetRequest;
import com.valnetec.push.android.http.PostRequest;
import com.valnetec.push.android.http.RequestManager;
import com.valnetec.push.android.http.RequestResult;
import com.valnetec.push.android.http.ResponseListener;

import example.PushApiServer;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.jalrito.memories.host.Host;
import jp.jalrito.memories.host.HostRunner;
import jp.jalrito.memories.host.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

/** J29 server list and device submit over push.api.example, J32 the request manager. */
@RunWith(HostRunner.class)
public class PushHttpTest {

	@Test
	public void serviceTakesItsServerFromTheListAndSubmitsTheDevice() throws Exception {
		Host.launchGroup();
		PushHost host = new PushHost();
		PushApiServer api = new PushApiServer().server("127.0.0.1", host.server.port()).start();
		try {
			api.gatherRetCode = 1;
			// Without testServer the service must take its address from the server list.
			PushPreferences.getSP(host.app).edit().remove("testServer").commit();
			host.ready();
			assertTrue(api.listQueries.get(0).contains("dvid="));
			assertEquals(host.server.port(), AppMsgDbHelper.readServerList(host.app).get(0).getPort());
			JSONObject report = api.gathered.get(0);
			assertEquals("app1", report.getJSONArray("applist").getJSONObject(0).getString("appid"));
			// A refused report leaves the submit task stored for a retry.
			assertTrue(AppMsgDbHelper.readDeviceSubmitTask(host.app) != null);

			// Refused, the submit is tried again on the retry timer, and then taken.
			api.gatherRetCode = 0;
			// Each round moves the looper clock 1 s so the retry timer can fire, then sleeps 50 ms
			// for the network work. Up to 100 rounds are allowed.
			for (int i = 0; i < 100 && AppMsgDbHelper.readDeviceSubmitTask(host.app) != null; i++) {
				ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
				Thread.sleep(50);
			}
			assertNull(AppMsgDbHelper.readDeviceSubmitTask(host.app));
			// At least two reports were made: the refused one and the accepted one.
			assertTrue(api.gathered.size() >= 2);
			// The accepted submit is kept in the success cache, matched against a freshly built
			// one.
			assertTrue(AppMsgDbHelper.isDeviceSubmitExistInSuccessCache(host.app,
					com.cocos.push.service.helper.PushPackageCodec.createDeviceSubmit(host.app)));
		} finally {
			api.stop();
			host.close();
		}
	}

	/**
	 * Filled by the listener, possibly from another thread, so a blocking queue is used.
	 */
	private final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<String>();

	/**
	 * Each result is recorded as "<id> ok <status> <data>" or "<id> fail <status>".
	 */
	private final ResponseListener listener = new ResponseListener() {
		public void onRequestFail(RequestResult r) {
			results.add(r.getmRequest().getmId() + " fail " + r.getmStatusCode());
		}

		public void onRequestSuccess(RequestResult r, String data) {
			results.add(r.getmRequest().getmId() + " ok " + r.getmStatusCode() + " " + data);
		}
	};

	/**
	 * Waits up to 500 polls of 20 ms, about 10 s, running the main looper between polls so
	 * callbacks posted to it arrive.
	 */
	private String result() throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			String r = results.poll(20, TimeUnit.MILLISECONDS);
			if (r != null) return r;
		}
		throw new AssertionError("no result");
	}

	@Test
	public void requestsReportTheirStatusAndWaitForAFreeSlot() throws Exception {
		// A shared engine; the slot count this test lowers is set back to 5 in finally.
		RequestManager manager = RequestManager.getEngine();
		try (LocalServer server = new LocalServer()) {
			server.answer("/ok", 200, "fine").answer("/accepted", 212, "queued").answer("/gone", 404, "")
					.answer("/slow", 200, "late".getBytes(StandardCharsets.UTF_8), 800);
			GetRequest get = new GetRequest(server.url("/ok"));
			get.addParam("a", "1 & 2");
			manager.sendNetworkRequest(get, listener);
			assertEquals(get.getmId() + " ok 200 fine", result());
			// The parameter is percent-encoded and each pair ends with "&": "1 & 2" becomes
			// "1%20%26%202", giving "a=1%20%26%202&".
			assertEquals("a=1%20%26%202&", server.take().query);
			PostRequest post = new PostRequest(server.url("/accepted"), "b=2".getBytes(StandardCharsets.UTF_8));
			manager.sendNetworkRequest(post, listener);
			// Status 212 is still reported as success.
			assertEquals(post.getmId() + " ok 212 queued", result());
			LocalServer.Request posted = server.take();
			assertEquals("POST b=2", posted.method + " " + posted.body());
			GetRequest gone = new GetRequest(server.url("/gone"));
			manager.sendNetworkRequest(gone, listener);
			assertEquals(gone.getmId() + " fail 404", result());
			server.take();
			GetRequest refused = new GetRequest("http://127.0.0.1:1/none");
			manager.sendNetworkRequest(refused, listener);
			// Nothing listens on port 1, and with no answer the failure is reported with status
			// 400.
			assertEquals(refused.getmId() + " fail 400", result());

			// One slot: the second waits for the first, a cancelled one is never answered.
			manager.setmMaxRunningNum(1);
			GetRequest first = new GetRequest(server.url("/slow"));
			GetRequest second = new GetRequest(server.url("/ok"));
			manager.sendNetworkRequest(first, listener);
			manager.sendNetworkRequest(second, listener);
			// The server sees /slow first, because the /ok request waits for the slot.
			assertEquals("/slow", server.take().path);
			assertEquals(first.getmId() + " ok 200 late", result());
			assertEquals(second.getmId() + " ok 200 fine", result());
			GetRequest cancelled = new GetRequest(server.url("/slow"));
			GetRequest next = new GetRequest(server.url("/ok"));
			manager.sendNetworkRequest(cancelled, listener);
			manager.sendNetworkRequest(next, listener);
			// Cancelling the running request drops its answer, and the waiting one still runs
			// after it.
			manager.cancelNetworkRequest(cancelled);
			assertEquals(next.getmId() + " ok 200 fine", result());
			// A cancelled waiting request never runs; clean() empties the queue, so the slot frees.
			GetRequest waiting = new GetRequest(server.url("/gone"));
			// In the first round the waiting /gone request is cancelled, in the second the queue
			// is emptied by clean(). Either way the slot frees, no "fail 404" arrives, and a later
			// request runs.
			for (boolean clean : new boolean[] { false, true }) {
				manager.sendNetworkRequest(first, listener);
				manager.sendNetworkRequest(waiting, listener);
				if (clean) manager.clean();
				else manager.cancelNetworkRequest(waiting);
				assertEquals(first.getmId() + " ok 200 late", result());
				manager.sendNetworkRequest(second, listener);
				assertEquals(second.getmId() + " ok 200 fine", result());
			}
			// After a second more, nothing late has arrived from the cancelled or cleaned
			// requests.
			Thread.sleep(1000);
			ShadowLooper.idleMainLooper();
			assertNull(results.poll());
		} finally {
			manager.setmMaxRunningNum(5);
		}
	}
}
