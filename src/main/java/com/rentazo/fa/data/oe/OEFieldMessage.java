package com.rentazo.fa.data.oe;

import java.nio.ByteBuffer;

/**
 * A field holding a complete message in its serialized form, as nested inside another message
 * (field 672, sOE_OEMESSAGE, unless another id is given). The message is decoded on demand.
 */
public class OEFieldMessage extends OEField {

	private static final long serialVersionUID = -1370862208785225306L;

	/** the id nested messages are stored under */
	public static final int NESTED_MESSAGE_ID = 672;

	/** decoded message, dropped whenever the data changes */
	private transient OEMessage message;

	protected OEFieldMessage() {
		super();
	}

	public OEFieldMessage(OEField field) {
		super(field);
	}

	/** @param messageBytes serialized message, stored under field 672 */
	public OEFieldMessage(byte[] messageBytes) {
		this(NESTED_MESSAGE_ID, messageBytes);
	}

	/**
	 * @param fieldID field id
	 * @param messageBytes serialized message
	 */
	public OEFieldMessage(int fieldID, byte[] messageBytes) {
		super(fieldID, messageBytes);
	}

	public OEFieldMessage(int fieldID, ByteBuffer data, int dataLen) {
		super(fieldID, data, dataLen);
	}

	/**
	 * @return the nested message, or null when there is no data
	 */
	public synchronized OEMessage getMessage() {
		if (message == null && data != null && data.length > 0) {
			message = OEMessageFactory.createOEMessage(data);
		}
		return message;
	}

	/**
	 * @param messageBytes the serialized message to hold from now on
	 */
	public synchronized void setMessage(byte[] messageBytes) {
		data = messageBytes;
		message = null;
		hashCode = 0;
	}

	@Override
	public String getDisplayString() {
		final OEMessage nested = getMessage();
		return nested == null ? "" : nested.toString(1);
	}
}
