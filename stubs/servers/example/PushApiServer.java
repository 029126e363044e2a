/*
 * Stand-in for the push HTTP API push.api.example (see Port80). /api/push_intf answers the
 * server list it is given (ret_code "0" and IP/Port entries), /api/gather takes the device and
 * app report the service posts, keeps it, and answers with the ret_code it is told (0 accepts).
 */
package example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PushApiServer implements HttpHandler {

	public static final String HOST = "push.api.example";

	private final JSONArray servers = new JSONArray();
	/** What /api/gather answers. */
	public volatile int gatherRetCode = 0;
	public final List<JSONObject> gathered = new CopyOnWriteArrayList<JSONObject>();
	public final List<String> listQueries = new CopyOnWriteArrayList<String>();

	public PushApiServer server(String ip, int port) throws JSONException {
		servers.put(new JSONObject().put("IP", ip).put("Port", port));
		return this;
	}

	public PushApiServer start() throws IOException {
		Port80.serve(HOST, this);
		return this;
	}

	public void stop() {
		Port80.stop(HOST);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			JSONObject answer;
			if (path.equals("/api/push_intf")) {
				listQueries.add(exchange.getRequestURI().getRawQuery());
				answer = new JSONObject().put("ret_code", "0").put("list", servers);
			} else if (path.equals("/api/gather") && "POST".equals(exchange.getRequestMethod())) {
				gathered.add(new JSONObject(new String(Port80.body(exchange), StandardCharsets.UTF_8)));
				answer = new JSONObject().put("ret_code", gatherRetCode).put("ret_msg", gatherRetCode == 0 ? "ok" : "refused");
			} else {
				Port80.reply(exchange, 404, new byte[0]);
				return;
			}
			Port80.reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			Port80.reply(exchange, 400, new byte[0]);
		}
	}
}
