/*
 * Stand-in for the redeem-code service excode.redeem-service.example (see Port80). It reads
 * code, timestamp, canal, appid, uid, status and sign from the query HSRedeem builds, checks the
 * sign with the same sum HSRedeem computes, and for a code it holds answers status "ok" with the
 * award as info and the sign of "info,timestamp"; a code already used gets "code used", a
 * report with status "used" marks the code used, and anything else an error.
 */
package example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

public final class RedeemServer implements HttpHandler {

	public static final String HOST = "excode.redeem-service.example";
	private static final String PREFIX = "exchangecode/codeVerifi/";

	private final Map<String, String> awards = new ConcurrentHashMap<String, String>();
	public final Set<String> used = new CopyOnWriteArraySet<String>();
	public volatile int requests = 0;

	/** Holds a code worth the award (the info answered; not always a number). */
	public RedeemServer hold(String code, String award) {
		awards.put(code, award);
		return this;
	}

	public RedeemServer start() throws IOException {
		Port80.serve(HOST, this);
		return this;
	}

	public void stop() {
		Port80.stop(HOST);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		requests++;
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> p = new HashMap<String, String>();
		if (query != null && query.startsWith(PREFIX)) {
			for (String pair : query.substring(PREFIX.length()).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		JSONObject answer = new JSONObject();
		try {
			String code = p.get("code");
			String signed = p.get("code") + "," + p.get("timestamp") + "," + p.get("canal") + "," + p.get("appid") + ","
					+ p.get("uid") + "," + p.get("status");
			if (code == null || !String.valueOf(sign(signed)).equals(p.get("sign"))) {
				answer.put("status", "sign error").put("info", "bad request sign");
			} else if (!awards.containsKey(code)) {
				answer.put("status", "error").put("info", "no such code");
			} else if ("used".equals(p.get("status"))) {
				used.add(code);
				answer.put("status", "ok").put("info", "recorded");
			} else if (used.contains(code)) {
				answer.put("status", "code used").put("info", "The code has been used");
			} else {
				String info = awards.get(code);
				answer.put("status", "ok").put("info", info).put("sign", String.valueOf(sign(info + "," + p.get("timestamp"))));
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		Port80.reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The service's checksum: the same sum the client signs with. */
	static long sign(String str) {
		if (str == null || str.length() == 0) return 1;
		long sum = 0;
		for (int i = str.length() - 1; i >= 0; i--) {
			long chr = str.charAt(i);
			sum = ((sum << 6) & 0xFFFFFFFL) + chr + (chr << 14);
			long high = sum & 0xFE00000L;
			if (high != 0) sum ^= high >> 21;
		}
		return sum;
	}
}
