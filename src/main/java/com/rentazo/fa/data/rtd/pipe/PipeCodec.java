package com.rentazo.fa.data.rtd.pipe;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes {@link PipeMessage}s on the RTD pipes: each message is its length (4 bytes,
 * little endian, as the shim's binary reader reads it) and then its JSON text (UTF-8). Writes are
 * flushed at once; one thread reads and one writes.
 */
public class PipeCodec {

	/** Refuses a length that no message of this protocol reaches. */
	private static final int MAX_MESSAGE_LENGTH = 16 * 1024 * 1024;

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final DataInputStream in;
	private final DataOutputStream out;

	public PipeCodec(DataInputStream in, DataOutputStream out) {
		this.in = in;
		this.out = out;
	}

	/**
	 * The next message from the shim; blocks until it has come whole.
	 */
	public PipeMessage read() throws IOException {
		final int length = Integer.reverseBytes(in.readInt());
		if (length < 0 || length > MAX_MESSAGE_LENGTH) {
			throw new IOException("bad message length " + length);
		}
		final byte[] json = new byte[length];
		in.readFully(json);
		return MAPPER.readValue(json, PipeMessage.class);
	}

	public void sendSessionInfo(String sessionId) throws IOException {
		final PipeMessage.Payload payload = new PipeMessage.Payload();
		payload.sessionId = sessionId;
		write(new PipeMessage("SESSION_INFO", 0, payload));
	}

	public void sendOk(int seq) throws IOException {
		write(new PipeMessage("OK", seq, null));
	}

	public void sendError(int seq, String code, String message) throws IOException {
		final PipeMessage.Payload payload = new PipeMessage.Payload();
		payload.code = code;
		payload.message = message;
		write(new PipeMessage("ERROR", seq, payload));
	}

	public void sendHeartbeatAck(int seq) throws IOException {
		write(new PipeMessage("HEARTBEAT_ACK", seq, null));
	}

	public void sendPublishBatch(List<PipeMessage.Payload.TopicUpdate> updates) throws IOException {
		final PipeMessage.Payload payload = new PipeMessage.Payload();
		payload.updates = new ArrayList<>(updates);
		write(new PipeMessage("PUBLISH_BATCH", 0, payload));
	}

	private void write(PipeMessage message) throws IOException {
		final byte[] json = MAPPER.writeValueAsBytes(message);
		synchronized (out) {
			out.writeInt(Integer.reverseBytes(json.length));
			out.write(json);
			out.flush();
		}
	}
}
