/*
 * Stand-in for the push socket server. It listens on a free 127.0.0.1 port and speaks
 * MessagePacket's framing: a 24-byte header of six big-endian ints (version, body length, msgId,
 * seq, checksum, flag), then the JSON body. It answers 1001 (with a heartbeat strategy), 1002,
 * 1003, 1004 and 1005 as PushPackageCodec.parseBody reads them, echoing each request's seq (a
 * packet sent again with a seq already answered is kept but not answered twice), or with the body
 * set once for that msgId, keeps every packet it gets, and pushes 1006 messages when told.
 */
package example;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PushServer implements AutoCloseable {

	/** One packet as it went over the wire. */
	public static final class Packet {
		public final int msgId;
		public final int seq;
		public final String body;

		Packet(int msgId, int seq, String body) {
			this.msgId = msgId;
			this.seq = seq;
			this.body = body;
		}

		public JSONObject json() throws JSONException {
			return new JSONObject(body.isEmpty() ? "{}" : body);
		}
	}

	/** What 1001 answers; set it before the client connects. */
	public volatile int initRetCode = 0;
	/** The heartbeat interval, in seconds, that 1001 and 1002 hand out. */
	public volatile int heartbeatSeconds = 1;
	public final List<Packet> received = new CopyOnWriteArrayList<Packet>();
	/** Bodies to answer the next packet of a msgId with instead, once each. */
	public final Map<Integer, String> replies = new ConcurrentHashMap<Integer, String>();

	private final ServerSocket listener;
	private final AtomicInteger pushSeq = new AtomicInteger(500000);
	private volatile DataOutputStream client;

	public PushServer() throws IOException {
		listener = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(this::acceptLoop, "PushServer");
		accept.setDaemon(true);
		accept.start();
	}

	public int port() {
		return listener.getLocalPort();
	}

	/** The first packet of that msgId received after the given index, waiting up to 10 s. */
	public Packet await(int msgId, int after) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			for (int j = after; j < received.size(); j++) {
				if (received.get(j).msgId == msgId) return received.get(j);
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no packet " + msgId + " after " + after + "; got " + received.size());
	}

	/** Sends a 1006 push with the body and gives its seq. */
	public int push(String body) throws IOException {
		int seq = pushSeq.incrementAndGet();
		write(1006, seq, body);
		return seq;
	}

	private void acceptLoop() {
		while (!listener.isClosed()) {
			try {
				Socket socket = listener.accept();
				client = new DataOutputStream(socket.getOutputStream());
				DataInputStream in = new DataInputStream(socket.getInputStream());
				Thread reader = new Thread(() -> readLoop(in), "PushServerReader");
				reader.setDaemon(true);
				reader.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void readLoop(DataInputStream in) {
		try {
			while (true) {
				in.readInt();
				int length = in.readInt();
				int msgId = in.readInt();
				int seq = in.readInt();
				in.readInt();
				in.readInt();
				byte[] body = new byte[length];
				in.readFully(body);
				Packet packet = new Packet(msgId, seq, new String(body, StandardCharsets.UTF_8));
				boolean again = false;
				for (Packet earlier : received) again |= earlier.msgId == msgId && earlier.seq == seq && msgId != 1002;
				received.add(packet);
				if (!again) answer(packet);
			}
		} catch (IOException | JSONException e) {
			// The client went away.
		}
	}

	private JSONObject strategy() throws JSONException {
		return new JSONObject().put("interval", heartbeatSeconds).put("timeout", 10).put("retrys", 3);
	}

	private void answer(Packet p) throws IOException, JSONException {
		JSONObject request = p.json();
		JSONObject reply = new JSONObject().put("ret_code", 0).put("ret_msg", "ok");
		switch (p.msgId) {
		case 1001:
			reply.put("ret_code", initRetCode).put("strategy", strategy());
			break;
		case 1002:
			reply.put("strategy", strategy());
			break;
		case 1003:
			reply.put("appid", request.optString("appid")).put("pkg", request.optString("pkg"))
					.put("action", request.optString("action"));
			break;
		case 1004:
			reply.put("appid", request.optString("appid")).put("pkg", request.optString("pkg"))
					.put("cmd", request.optString("cmd")).put("succeed_tags", request.optJSONArray("tags") == null
							? new JSONArray() : request.optJSONArray("tags"));
			break;
		case 1005:
			reply.put("appid", request.optString("appid")).put("pkg", request.optString("pkg"))
					.put("alias", request.optString("alias"));
			break;
		default:
			// 1006 from the client is a receipt: kept, not answered.
			return;
		}
		String once = replies.remove(p.msgId);
		write(p.msgId, p.seq, once != null ? once : reply.toString());
	}

	private synchronized void write(int msgId, int seq, String body) throws IOException {
		byte[] data = body.getBytes(StandardCharsets.UTF_8);
		ByteBuffer header = ByteBuffer.allocate(24);
		header.putInt(1).putInt(data.length).putInt(msgId).putInt(seq).putInt(0).putInt(0);
		client.write(header.array());
		client.write(data);
		client.flush();
	}

	@Override
	public void close() throws IOException {
		listener.close();
	}
}
