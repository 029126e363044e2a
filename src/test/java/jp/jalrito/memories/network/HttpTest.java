package jp.jalrito.memories.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jp.jalrito.memories.host.EngineLog;
import jp.jalrito.memories.host.Host;
import jp.jalrito.memories.host.HostRunner;
import jp.jalrito.memories.host.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

/** J11: the engine's HTTP requests through HTTPConnectActivity. */
@RunWith(HostRunner.class)
public class HttpTest {

	private HTTPConnectActivity http;
	private LocalServer server;

	@Before
	public void launch() throws Exception {
		http = Host.child(Host.launchGroup(), "TOS_HTTPConnectActivity");
		HTTPConnectActivity.Authoriz = null;
		server = new LocalServer();
	}

	@After
	public void stop() {
		server.close();
	}

	private static String end(int error, String message, int id, int status, String body) {
		return "HTTPConnectActivity.GetRequestEnd(" + error + ", \"" + message + "\", " + id + ", " + status + ", byte["
				+ body.length() + "]\"" + body + "\", " + body.length() + ")";
	}

	@Test
	public void engineGetsAnAnswerWithItsHeaders() throws Exception {
		server.answer("/news", 200, "n=1");
		long mark = EngineLog.mark();
		http.GetRequest_Async(server.url("/news"), 41, "X-Game#,#memories#,#X-Ver#,#3");
		LocalServer.Request request = server.take();
		assertEquals("GET", request.method);
		assertEquals("memories", request.headers.get("x-game"));
		assertEquals("3", request.headers.get("x-ver"));
		EngineLog.await(mark, end(0, "", 41, 200, "n=1"));
	}

	@Test
	public void postPutPatchAndDeleteSendTheirMethodAndBody() throws Exception {
		server.answer("/r", 200, "ok");
		byte[] body = "a=1".getBytes(StandardCharsets.UTF_8);
		long mark = EngineLog.mark();
		http.PostRequest_Async(server.url("/r"), body, 1, "");
		LocalServer.Request r = server.take();
		assertEquals("POST a=1", r.method + " " + r.body());
		http.PutRequest_Async(server.url("/r"), body, 2, "");
		r = server.take();
		assertEquals("PUT a=1", r.method + " " + r.body());
		http.PatchRequest_Async(server.url("/r"), body, 3, "");
		r = server.take();
		assertEquals("PATCH a=1", r.method + " " + r.body());
		http.DeleteRequest_Async(server.url("/r"), 4, "");
		r = server.take();
		assertEquals("DELETE ", r.method + " " + r.body());
		for (int id = 1; id <= 4; id++) EngineLog.await(mark, end(0, "", id, 200, "ok"));
	}

	@Test
	public void authorizationIsAMacOfTheUrlAndIsSentOnce() throws Exception {
		byte[] key = "k3y".getBytes(StandardCharsets.UTF_8);
		byte[] url = "GET /news".getBytes(StandardCharsets.UTF_8);
		String value = http.CreateAuthorizationString("n0nce", "", "", "", "", key, "kid", url, 1700000000L);
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		String expected = "MAC id=\"kid\", nonce=\"1700000000:n0nce\", ts=\"1700000000\", mac=\""
				+ Base64.encodeToString(mac.doFinal(url), Base64.NO_WRAP) + "\"";
		assertEquals(expected, value);

		server.answer("/news", 200, "");
		http.GetRequest_Async(server.url("/news"), 1, "A#,#b");
		LocalServer.Request first = server.take();
		assertEquals(expected, first.headers.get("authorization"));
		assertEquals("b", first.headers.get("a"));
		http.GetRequest_Async(server.url("/news"), 2, "");
		assertNull(server.take().headers.get("authorization"));

		// Two signed requests from the engine's thread before the UI thread runs either.
		Thread engine = new Thread(() -> {
			for (int id = 3; id <= 4; id++) {
				http.CreateAuthorizationString("n", "", "", "", "", key, "kid" + id, url, id);
				http.GetRequest_Async(server.url("/news"), id, "");
			}
		});
		engine.start();
		engine.join();
		ShadowLooper.idleMainLooper();
		String both = server.take().headers.get("authorization") + server.take().headers.get("authorization");
		assertTrue(both, both.contains("id=\"kid3\"") && both.contains("id=\"kid4\""));
	}

	@Test
	public void statusCodesAndFailuresMapToErrorTypes() throws Exception {
		server.answer("/empty", 204, "").answer("/gone", 404, "").answer("/err", 500, "boom");
		long mark = EngineLog.mark();
		http.GetRequest_Async(server.url("/empty"), 1, "");
		http.GetRequest_Async(server.url("/gone"), 2, "");
		http.GetRequest_Async(server.url("/err"), 3, "");
		http.GetRequest_Async("http://127.0.0.1:1/refused", 4, "");
		String log = EngineLog.await(mark, "GetRequestEnd(3, \"IOエラー\", 4, 0, byte[4]");
		assertTrue(log, log.contains("GetRequestEnd(0, \"\", 1, 204, byte[4]\"\", 0)"));
		assertTrue(log, log.contains("GetRequestEnd(4, \"404 Not Found\", 2, 404, byte[0]\"\", 0)"));
		assertTrue(log, log.contains(end(2, "通信エラーが発生", 3, 500, "boom")));
		http.GetRequest_Async("http://bad host/", 5, "");
		EngineLog.await(mark, "GetRequestEnd(2, \"不正なURL\", 5, 0, byte[4]");
		// Every handle is free again.
		for (HTTPConnectActivity.RequestHandleData handle : http.m_HandleList) assertFalse(handle.use);
	}

	@Test
	public void withEveryHandleBusyARequestIsDropped() throws Exception {
		server.answer("/slow", 200, "late").answer("/fast", 200, "now");
		long mark = EngineLog.mark();
		// A handle is freed on the main looper, which runs only when the test runs it.
		for (int id = 1; id <= 4; id++) http.GetRequest_Async(server.url("/slow"), id, "");
		http.GetRequest_Async(server.url("/fast"), 5, "");
		for (int id = 1; id <= 4; id++) EngineLog.await(mark, end(0, "", id, 200, "late"));
		assertFalse(EngineLog.since(mark).contains(", 5, "));
		for (int i = 0; i < 4; i++) assertEquals("/slow", server.take().path);
		http.GetRequest_Async(server.url("/fast"), 6, "");
		assertEquals("/fast", server.take().path);
		EngineLog.await(mark, end(0, "", 6, 200, "now"));
	}

	@Test
	public void syncCallsNetworkStateAndCertificate() throws Exception {
		server.answer("/get", 200, "got").answer("/post", 200, "posted").answer("/file", 200, "file-body").answer("/no", 403, "");
		assertEquals("got", http.GetRequest(server.url("/get")));
		assertNull(http.GetRequest(server.url("/no")));
		assertEquals("posted", http.PostRequest(server.url("/post"), "a=b"));
		server.take();
		server.take();
		assertEquals("a=b", server.take().body());
		assertNull(http.PostRequest(server.url("/no"), "a=b"));
		java.io.File saved = new java.io.File(http.getCacheDir(), "f.bin");
		http.FileDownload(server.url("/file"), saved.getPath());
		assertEquals("file-body", new String(java.nio.file.Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

		assertTrue(http.isConnectNetwork());
		ConnectivityManager cm = (ConnectivityManager) http.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(http.isConnectNetwork());

		http.OpenUrl("https://help.example/faq");
		assertEquals("https://help.example/faq", shadowOf(http).getNextStartedActivity().getDataString());

		// The CA in the assets makes the TLS context; without one there is none.
		assertNotNull(HTTPConnectActivity.m_MySSLContext);
		http.LoadSSL("missing.crt");
		assertNull(HTTPConnectActivity.m_MySSLContext);
		http.LoadSSL("cert.crt");
		assertNotNull(HTTPConnectActivity.m_MySSLContext);
	}
}
