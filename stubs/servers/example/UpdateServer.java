/*
 * Stand-in for the app-update server update.example (see Port80). It answers the version
 * check VersionTask makes with what VersionTask.getVersionData reads, computed from the apk it is
 * given (its MD5, its download url, the version code and intro it is told), or an error for an
 * app id it does not serve, and it serves the apk, a byte range of it when asked.
 */
package example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateServer implements HttpHandler {

	public static final String HOST = "update.example";
	private static final String CHECK = "/Common_AutoUpdate/checkUpdate/";

	private final String appId;
	private final File apk;
	private final int versionCode;
	private final String isNecessary;
	private final String intro;
	private final String md5;
	/** Slows the apk down to one block of this many bytes every 100 ms; 0 serves it at once. */
	public volatile int throttle = 0;
	public final Map<String, String> lastCheck = new HashMap<String, String>();
	public volatile String lastRange;

	public UpdateServer(String appId, File apk, int versionCode, String isNecessary, String intro) throws IOException {
		this.appId = appId;
		this.apk = apk;
		this.versionCode = versionCode;
		this.isNecessary = isNecessary;
		this.intro = intro;
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(apk.toPath()))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			md5 = hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	public UpdateServer start() throws IOException {
		Port80.serve(HOST, this);
		return this;
	}

	public void stop() {
		Port80.stop(HOST);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		if (path.startsWith(CHECK)) {
			check(exchange, path.substring(CHECK.length()));
		} else if (path.equals("/apk/" + apk.getName())) {
			serveApk(exchange);
		} else {
			Port80.reply(exchange, 404, new byte[0]);
		}
	}

	/** The check's parameters come as the last path segment: appid=..&path=..&versionnow=.. */
	private void check(HttpExchange exchange, String params) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : params.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		synchronized (lastCheck) {
			lastCheck.clear();
			lastCheck.putAll(query);
		}
		JSONObject answer = new JSONObject();
		try {
			if (appId.equals(query.get("appid"))) {
				answer.put("status", "ok").put("md5", md5).put("url", "http://" + HOST + "/apk/" + apk.getName())
						.put("newversioncode", versionCode).put("isNecessary", isNecessary).put("updateintro", intro);
			} else {
				answer.put("status", "error").put("errcode", "404").put("errinfo", "no app " + query.get("appid"));
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		Port80.reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void serveApk(HttpExchange exchange) throws IOException {
		long length = apk.length();
		long start = 0;
		long end = length - 1;
		String range = exchange.getRequestHeaders().getFirst("Range");
		lastRange = range;
		int status = 200;
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
		if (m != null && m.matches()) {
			start = Long.parseLong(m.group(1));
			if (!m.group(2).isEmpty()) end = Math.min(end, Long.parseLong(m.group(2)));
			status = 206;
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
		}
		exchange.sendResponseHeaders(status, end - start + 1);
		try (RandomAccessFile file = new RandomAccessFile(apk, "r"); OutputStream out = exchange.getResponseBody()) {
			file.seek(start);
			byte[] buf = new byte[throttle > 0 ? throttle : 8192];
			long left = end - start + 1;
			while (left > 0) {
				int n = file.read(buf, 0, (int) Math.min(buf.length, left));
				out.write(buf, 0, n);
				out.flush();
				left -= n;
				if (throttle > 0) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}
	}
}
