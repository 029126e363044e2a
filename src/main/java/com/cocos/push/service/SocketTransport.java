/*
 * Runs a TCP push connection on its own thread. After connect records host and port, run switches
 * between opening the socket (state 1) and a blocking read loop (state 2). Incoming bytes are cut
 * into MessagePackets, each a 24-byte header plus body, and handed to
 * PushConnection.receiveMessage. Connection results go to PushConnection's onConnectSucc,
 * onConnectFail and onDisConnect. closed is never cleared in this class, so after close the outer
 * run loop exits once shouldConnect is false.
 */
package com.cocos.push.service;

import android.util.Log;

import com.cocos.push.service.helper.PushLog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class SocketTransport extends Thread {
	static {
		// It is set in a static block so the preference is in place before this class resolves a
		// host or opens a socket.
		System.setProperty("java.net.preferIPv6Addresses", "true");
	}

	protected Socket socket = null;
	private DataOutputStream output = null;
	private DataInputStream input;

	private String host;
	private int port;

	private final byte defaultVersion = 1;
	private final byte defaultFlag = 2;

	/**
	 * 1 means a connect attempt is due, and 2 means connected and reading.
	 */
	private byte state = 1;

	private volatile boolean closed = false;
	private volatile boolean shouldConnect = false;

	/**
	 * Holds the tail of an incomplete frame from the last parsePackets call, which is prepended to
	 * the next buffer.
	 */
	private byte[] pendingBytes = null;

	protected SocketTransport() {
	}

	private List<MessagePacket> parsePackets(byte[] buffer) {

		List<MessagePacket> packets = new ArrayList<MessagePacket>();

		if (pendingBytes != null && pendingBytes.length > 0) {
			byte[] merged = new byte[buffer.length + pendingBytes.length];
			System.arraycopy(pendingBytes, 0, merged, 0, pendingBytes.length);
			System.arraycopy(buffer, 0, merged, pendingBytes.length,
					buffer.length);
			buffer = merged;
			pendingBytes = null;
		}

		int offset = 0;
		int headerSize = 24;
		while (offset < buffer.length) {
			PushLog.d("makePacket offset is " + offset);
			int dataLength = 0;
			int remain = buffer.length - offset;

			if (remain < headerSize) {
				// less than header size, append to next dateStream
				pendingBytes = new byte[remain];
				System.arraycopy(buffer, offset, pendingBytes, 0, remain);
				break;
			} else {
				byte[] intBuf = new byte[4];
				int[] intValues = new int[6]; // parsedInt32

				// version: int32_t
				// dataLen: int32_t
				// msgId: int32_t
				// seq: int32_t
				// checksum: int32_t
				// flag: int32_t

				for (int i = 0; i < intValues.length; ++i) {
					System.arraycopy(buffer, offset + (i * 4), intBuf, 0, 4);
					intValues[i] = bytesToInt(intBuf);
				}

				dataLength = intValues[1];

				// Example: 30 bytes that declare a 10-byte body fail the 24+10 check, so all 30
				// wait. A later 8-byte read makes 38, one packet takes 34, and 4 bytes stay
				// pending.
				if (remain - headerSize < dataLength) {
					// less than data, append to next dateStream
					pendingBytes = new byte[remain];
					System.arraycopy(buffer, offset, pendingBytes, 0, remain);
					break;
				} else {
					MessagePacket packet = new MessagePacket();
					packet.setPackVersion(intValues[0]);
					packet.setDataLength(intValues[1]);
					packet.setMsgId(intValues[2]);
					packet.setSeq(intValues[3]);
					packet.setChecksum(intValues[4]);
					packet.setFlag(intValues[5]);

					// A negative declared length makes this allocation throw, and receiveLoop's
					// catch then closes the connection.
					byte[] dataBuf = new byte[dataLength];
					System.arraycopy(buffer, offset + headerSize, dataBuf, 0,
							dataLength);

					// The body is decoded with the platform default charset.
					packet.setDataInfo(new String(dataBuf));
					packets.add(packet);
					offset += headerSize;
					offset += dataLength;
				}
			}
		}

		return packets;
	}

	private void connectSocket() {
		try {
			InetSocketAddress address = new InetSocketAddress(host, port);
			Log.e("ccc", "connect ip:" + host + " port:" + port);

			socket = new Socket();
			// A timeout of 0 lets reads block with no limit, while the connect itself is capped at
			// 10 seconds.
			socket.setSoTimeout(0);
			socket.setTcpNoDelay(true);
			socket.connect(address, 10 * 1000);

			output = new DataOutputStream(socket.getOutputStream());
			input = new DataInputStream(socket.getInputStream());

			if (socket.isConnected()) {
				state = 2;
				PushConnection.onConnectSucc();
			} else {
				close();
				PushConnection.onConnectFail();
			}

		} catch (java.lang.Exception e) {
			PushLog.e("connect2Server socket connect exception. " + port);
			close();
			PushConnection.onConnectFail();
		}
	}

	private int bytesToInt(byte[] buf) {
		int n = 0;
		for (int i = 0; i < 4; ++i) {
			// Big-endian: the first byte fills the top 8 bits, so 00 00 01 02 gives 258.
			n += (buf[i] & 0xFF) << (((buf.length - i) - 1) * 8);
		}
		return n;
	}

	private void receiveLoop() {
		byte[] readBuffer = null;
		try {
			// prefixPacket only ever holds the current chunk because it is reset after parsing.
			// Leftovers across reads live in pendingBytes.
			readBuffer = new byte[1024];
			ByteArrayOutputStream prefixPacket = new ByteArrayOutputStream();
			int readLength = 0;
			while ((readLength = input.read(readBuffer, 0, readBuffer.length)) > 0
					&& socket.isConnected() && (socket.isClosed() == false)) {
				prefixPacket.write(readBuffer, 0, readLength);
				List<MessagePacket> packetList = parsePackets(prefixPacket
						.toByteArray());

				int packetNumber = packetList.size();
				for (int i = 0; i < packetNumber; i++) {
					MessagePacket packet = packetList.get(i);
					PushConnection.receiveMessage(packet);
				}
				prefixPacket.reset();
			}

			PushLog.d("socket connect failed");
			// If close ran first, closed is already true and no onDisConnect is raised. Only an
			// end of stream or error while still wanted reports one.
			if (closed == false) {
				if (shouldConnect == true) {
					close();
					PushConnection.onDisConnect();
				}
			}
		} catch (java.lang.Exception e) {
			PushLog.e("socket receive exception " + e.getMessage());
			if (closed == false) {
				if (shouldConnect == true) {
					close();
					PushConnection.onDisConnect();
				}
			}
		}
	}

	public void close() {
		// The flags are cleared before the socket closes. A read failing in the receive thread
		// then sees closed and skips the disconnect callback.
		closed = true;
		shouldConnect = false;
		state = 1;
		try {
			if (socket != null) {
				socket.close();
				socket = null;
			}

			if (input != null) {
				input.close();
				input = null;
			}

			if (output != null) {
				output.close();
				output = null;
			}
			// Dropping pendingBytes keeps a partial frame from being joined to the next
			// connection's data.
			pendingBytes = null;
		} catch (java.io.IOException e) {
			PushLog.d("socket close exception " + e.getMessage());
		}
	}

	/**
	 * This only records the target and raises shouldConnect. The socket is opened later inside
	 * run.
	 */
	protected void connect(String address, int port) {
		this.host = address;
		this.port = port;
		this.state = 1;
		shouldConnect = true;
	}

	@Override
	public void run() {
		while (closed == false) {
			// connect loop
			while (shouldConnect == true) {
				switch (state) {
				case 2:
					receiveLoop();
					break;
				case 1:
					connectSocket();
					break;
				default:
					break;
				}
			}
		}
	}

	protected final boolean writeBuf(byte[] buffer) {
		boolean writeSuccess = false;
		try {
			if (socket != null && socket.isConnected() && output != null
					&& socket.isOutputShutdown() != true && state == 2) {
				output.write(buffer);
				output.flush();
				writeSuccess = true;
			} else if (state != 2) {
				Log.e("ccc",
						"CCTransportManager.writeBuf state != running");
			}
		} catch (java.io.IOException e) {
			PushLog.d("socket write buff exception " + e.getMessage());
		}
		return writeSuccess;
	}
}
