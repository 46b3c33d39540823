package com.rentazo.fa.data.rtd.pipe;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * One message of the RTD pipe protocol, as JSON: its type (SUBSCRIBE, UNSUBSCRIBE,
 * UNSUBSCRIBE_ALL, HEARTBEAT from the shim; SESSION_INFO, OK, ERROR, HEARTBEAT_ACK,
 * PUBLISH_BATCH to it), its sequence number (a reply carries the one of the message it answers)
 * and its payload.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PipeMessage {

	public String type;
	public int seq;
	public Payload payload;

	public PipeMessage() {
	}

	public PipeMessage(String type, int seq, Payload payload) {
		this.type = type;
		this.seq = seq;
		this.payload = payload;
	}

	public String getType() {
		return type;
	}

	public int getSeq() {
		return seq;
	}

	public Payload getPayload() {
		return payload;
	}

	/**
	 * What a message carries; only the fields of its type are set.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public static class Payload {
		/** SUBSCRIBE, UNSUBSCRIBE: the shim's topic. */
		public Integer topicId;
		/** SUBSCRIBE: the symbol, the field and the kind of data (QUOTE). */
		public String symbol;
		public String field;
		public String dataType;
		/** SESSION_INFO: the session. */
		public String sessionId;
		/** ERROR: the error's code and text. */
		public String code;
		public String message;
		/** PUBLISH_BATCH: the new values. */
		public List<TopicUpdate> updates;

		/**
		 * A topic's new value and its type (DOUBLE, LONG, INT, BOOL or STRING).
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class TopicUpdate {
			public int topicId;
			public Object value;
			public String valueType;
		}
	}
}
