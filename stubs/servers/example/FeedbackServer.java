/*
 * Stand-in for the feedback service stat.feedback-service.example (see Port80), over HTTPS only.
 * It inflates the zlib body HSFeedback posts, keeps it when it has the nine comma-separated
 * fields feedbackToServer builds (the message Base64 among them) and answers zlib-compressed
 * JSON: status "ok", or an error status for anything else, or the refusal when one is set.
 */
package example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public final class FeedbackServer implements HttpHandler {

	public static final String HOST = "stat.feedback-service.example";

	/** The feedback received, each split into its nine fields. */
	public final List<String[]> received = new CopyOnWriteArrayList<String[]>();

	/** When set, the status every feedback is refused with, as a service that is closed. */
	public volatile String refusal;

	public FeedbackServer start() throws IOException {
		Port80.serve(HOST, this);
		return this;
	}

	public void stop() {
		Port80.stop(HOST);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String status;
		try {
			String[] fields = new String(inflate(Port80.body(exchange)), StandardCharsets.UTF_8).split(",", -1);
			if (!(exchange instanceof HttpsExchange)) {
				status = "error: https only";
			} else if (refusal != null) {
				status = refusal;
			} else if (!"POST".equals(exchange.getRequestMethod()) || fields.length != 9) {
				status = "error: expected 9 fields";
			} else {
				Base64.getDecoder().decode(fields[7]);
				received.add(fields);
				status = "ok";
			}
		} catch (DataFormatException | IllegalArgumentException e) {
			status = "error: " + e.getMessage();
		}
		Port80.reply(exchange, 200, deflate(("{\"status\":\"" + status + "\"}").getBytes(StandardCharsets.UTF_8)));
	}

	private static byte[] inflate(byte[] data) throws DataFormatException {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		while (!inflater.finished()) {
			int n = inflater.inflate(buf);
			if (n == 0 && inflater.needsInput()) throw new DataFormatException("truncated zlib body");
			out.write(buf, 0, n);
		}
		inflater.end();
		return out.toByteArray();
	}

	private static byte[] deflate(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		while (!deflater.finished()) out.write(buf, 0, deflater.deflate(buf));
		deflater.end();
		return out.toByteArray();
	}
}
