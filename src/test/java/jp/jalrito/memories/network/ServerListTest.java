/*
 * Checks the engine's server-list request end to end: a LocalServer answers fixed paths,
 * ServerSelectNetworkHandlerJNI.sendServerListRequest fetches one, and EngineLog must show the
 * sendServerListResult call the engine gets back. Each request takes a fresh EngineLog.mark first,
 * so await only matches lines logged after it and an earlier result cannot satisfy a later check.
 * Success gives code 0; a 503 gives 3, malformed or incomplete JSON gives 2, and a reply too slow
 * to arrive gives 1 with null.
 */
package jp.jalrito.memories.network;

import static org.junit.Assert.assertEquals;

import cn.cyledor.memories.ServerSelectNetworkHandlerJNI;

import java.nio.charset.StandardCharsets;

import jp.jalrito.memories.host.EngineLog;
import jp.jalrito.memories.host.Host;
import jp.jalrito.memories.host.HostRunner;
import jp.jalrito.memories.host.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;

/** J23: the server list the engine asks for. */
@RunWith(HostRunner.class)
public class ServerListTest {

	private static final String RESULT = "ServerSelectNetworkHandlerJNI.sendServerListResult(";

	/**
	 * Counts result calls by splitting on the call name; limit -1 keeps a trailing empty piece, so
	 * a log ending right after a call still counts it, e.g. two calls give three pieces and so 2.
	 */
	private static int results(String log) {
		return log.split("sendServerListResult\\(", -1).length - 1;
	}

	@Test
	public void serverListComesBackAsOneJoinedStringEach() throws Exception {
		Host.launchGroup();
		try (LocalServer server = new LocalServer()) {
			server.answer("/list", 200, "[{\"ip\":\"10.0.0.1\",\"port\":\"9000\",\"nameZN\":\"一区\",\"protocalType\":\"tcp\","
					+ "\"server_id\":1,\"desc\":\"new\",\"descColor\":\"#ff0000\"},\n{\"ip\":\"10.0.0.2\",\"port\":\"9001\","
					+ "\"nameZN\":\"二区\",\"protocalType\":\"tcp\",\"server_id\":2,\"desc\":\"\",\"descColor\":\"\"}]");
			long mark = EngineLog.mark();
			ServerSelectNetworkHandlerJNI.sendServerListRequest(server.url("/list"));
			// Each entry's fields join with || in the order ip, port, name, protocol, server_id,
			// desc, descColor; the second entry's empty desc and descColor leave a trailing ||||.
			EngineLog.await(mark, RESULT + "0, \"成功\", [\"10.0.0.1||9000||一区||tcp||1||new||#ff0000\", "
					+ "\"10.0.0.2||9001||二区||tcp||2||||\"])");
		}
	}

	@Test
	public void errorsGiveTheirCodesOnceEach() throws Exception {
		Host.launchGroup();
		try (LocalServer server = new LocalServer()) {
			server.answer("/down", 503, "").answer("/bad", 200, "[{").answer("/short", 200, "[{\"ip\":\"1\"}]")
					.answer("/slow", 200, "[]".getBytes(StandardCharsets.UTF_8), 12000);
			long mark = EngineLog.mark();
			ServerSelectNetworkHandlerJNI.sendServerListRequest(server.url("/down"));
			EngineLog.await(mark, RESULT + "3, ");
			mark = EngineLog.mark();
			ServerSelectNetworkHandlerJNI.sendServerListRequest(server.url("/bad"));
			EngineLog.await(mark, RESULT + "2, ");
			mark = EngineLog.mark();
			ServerSelectNetworkHandlerJNI.sendServerListRequest(server.url("/short"));
			EngineLog.await(mark, RESULT + "2, ");

			mark = EngineLog.mark();
			ServerSelectNetworkHandlerJNI.sendServerListRequest(server.url("/slow"));
			Thread.sleep(9000);
			EngineLog.await(mark, RESULT + "1, \"网络请求超时\", null)");
			Thread.sleep(500);
			// The log text is the failure message; exactly one result means the timeout was
			// reported once and nothing else was reported in the extra wait.
			assertEquals(EngineLog.since(mark), 1, results(EngineLog.since(mark)));
		}
	}
}
