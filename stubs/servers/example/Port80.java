/*
 * Stand-in for the servers the code names by host on port 80 (update.example,
 * stat.feedback-service.example, excode.redeem-service.example, push.api.example): one HTTP
 * server on 127.0.0.1:80, and one HTTPS server on 127.0.0.1:443 with the key the build makes
 * (the test JVM's javax.net.ssl.trustStore, see pom.xml), which stubs/hosts maps those names to,
 * handing each request to the replacement registered for its Host header. Started by tests and
 * runs; needs root for ports 80 and 443.
 */
package example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Port80 {

	private static HttpServer server;
	private static final Map<String, HttpHandler> hosts = new ConcurrentHashMap<String, HttpHandler>();

	/** Serves the host with the handler from now on, starting the server when needed. */
	public static synchronized void serve(String host, HttpHandler handler) throws IOException {
		hosts.put(host, handler);
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", Port80::dispatch);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			tls.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			tls.createContext("/", Port80::dispatch);
			tls.setExecutor(Executors.newCachedThreadPool());
			tls.start();
		}
	}

	private static SSLContext sslContext() throws IOException {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(in, password);
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(store, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	public static void stop(String host) {
		hosts.remove(host);
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		HttpHandler handler = host == null ? null : hosts.get(host.replaceFirst(":\\d+$", ""));
		try {
			if (handler == null) {
				reply(exchange, 404, new byte[0]);
			} else {
				handler.handle(exchange);
			}
		} catch (IOException e) {
			// The client went away mid-answer.
		} finally {
			exchange.close();
		}
	}

	/** Answers with the status and body, or no body for an empty one. */
	public static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static byte[] body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
		return out.toByteArray();
	}
}
