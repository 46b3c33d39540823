package com.rentazo.fa.data.oe;

import com.google.common.base.Strings;
import com.rentazo.fa.view.CancelMessage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Creates order messages: empty ones of a type, ones read back from their serialized form, and the
 * common requests built from an existing order. The account and compliance aware creators are
 * inherited from {@link DataOEMessageFactory}.
 */
public class OEMessageFactory extends DataOEMessageFactory {

	/** ids of the fields that tie an order to its parent (multi-leg and strategy orders) */
	private static final int[] PARENT_ORDER_FIELD_IDS = { 684, 683, 681, 678, 682, 672 };

	public OEMessageFactory() {
		super();
	}

	/** @return an empty message of type 0 */
	public static OEMessage createOEMessage() {
		return new OEMessage();
	}

	/** @param messageID message type */
	public static OEMessage createOEMessage(int messageID) {
		return new OEMessage(messageID);
	}

	/**
	 * @param messageID message type
	 * @param numFields number of fields expected
	 */
	public static OEMessage createOEMessage(int messageID, int numFields) {
		return new OEMessage(messageID, numFields);
	}

	/** @param type the type field */
	public static OEMessage createOEMessage(OEField type) {
		return createOEMessage(type, OEMessage.NUM_FIELDS_DEFAULT + 1);
	}

	/**
	 * @param type the type field
	 * @param numFields number of fields expected
	 */
	public static OEMessage createOEMessage(OEField type, int numFields) {
		final OEMessage message = new OEMessage(0, Math.max(numFields, 1));
		message.setType(type);
		return message;
	}

	/**
	 * @param source any order message
	 * @return a new message of the same type holding the same fields
	 */
	public static OEMessage createOEMessage(OrderMessage source) {
		final OEMessage message = createOEMessage(source.getType());
		for (OEField field : source.getAllFields()) {
			message.addField(field);
		}
		return message;
	}

	/**
	 * Reads a message back from the form {@link OEMessage#getBytes()} writes: the field count, the
	 * type field, then the fields.
	 *
	 * @param bytes serialized message
	 * @return the message, or null when the bytes hold no type field
	 */
	public static OEMessage createOEMessage(byte[] bytes) {
		return createOEMessage(bytes, 0, bytes.length);
	}

	public static OEMessage createOEMessage(byte[] bytes, int offset, int length) {
		return readMessage(new OEByteArrayFieldStream(bytes, offset, length));
	}

	/**
	 * @param buffer little endian buffer positioned at a serialized message
	 * @return the message, or null when the buffer holds no complete type field
	 */
	public static OEMessage createOEMessage(ByteBuffer buffer) {
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		return readMessage(new OEByteBufferFieldStream(buffer));
	}

	private static OEMessage readMessage(OEFieldStream fieldStream) {
		final OEFieldNumFields numFields = readNumFields(fieldStream);
		if (numFields == null) {
			return null;
		}
		final OEField type = fieldStream.readField();
		if (type == null) {
			return null;
		}
		final OEMessage message = createTypedMessage(type, numFields.get());
		// the count includes itself and the type field
		for (int i = 2; i < numFields.get(); i++) {
			final OEField field = fieldStream.readField();
			if (field == null) {
				break;
			}
			message.addField(field);
		}
		return message;
	}

	/**
	 * Order data (16) reads as a trade message, the position service's open, closed, average,
	 * history and statistics rows (24586 to 24589, 24621) as position messages, and the pending
	 * orders service's orders (26918) as pending messages.
	 */
	private static OEMessage createTypedMessage(OEField type, int numFields) {
		final OEMessage message;
		switch (type.getID()) {
		case 16:
			message = new OETradeMessage(16);
			break;
		case 24586:
		case 24587:
		case 24588:
		case 24589:
		case 24621:
			message = new OEPositionMessage(type.getID());
			break;
		case 26918:
			message = new OEPendingMessage(26918);
			break;
		default:
			return createOEMessage(type, numFields);
		}
		message.setType(type);
		return message;
	}

	/**
	 * @param fieldStream stream positioned at the start of a message
	 * @return the field count that leads the message, or null at the end of the stream
	 */
	public static OEFieldNumFields readNumFields(OEFieldStream fieldStream) {
		final OEField field = fieldStream.readField();
		if (field == null) {
			return null;
		}
		return field instanceof OEFieldNumFields ? (OEFieldNumFields) field : new OEFieldNumFields(field);
	}

	/** @return an empty order data message (type 16) that reads as a trade */
	public static OETradeMessage createOETradeMessage() {
		return new OETradeMessage(16);
	}

	/** @param messageID position message type */
	public static OEPositionMessage createOEPositionMessage(int messageID) {
		return new OEPositionMessage(messageID);
	}

	/**
	 * @param sourceMessage the order to cancel
	 * @param refID reference id to send with the cancel, or null
	 * @return the cancel request for the order
	 */
	public static OEMessage createCancelMessage(OEMessage sourceMessage, String refID) {
		final OEMessage cancelMessage = CancelMessage.of(sourceMessage).get();
		if (!Strings.isNullOrEmpty(refID)) {
			cancelMessage.replaceField(new OEFieldString(104, refID));
		}
		return cancelMessage;
	}

	/**
	 * @param sourceMessage the order to pause
	 * @return the hold request (896) for the order
	 */
	public static OEMessage createHoldOrderMessage(OrderMessage sourceMessage) {
		final OEMessage holdMessage = createOEMessage(896, sourceMessage.findField(60));
		holdMessage.addField(sourceMessage.findField(24));
		holdMessage.addField(sourceMessage.findField(60));
		holdMessage.addField(sourceMessage.findField(29));
		holdMessage.addField(new OEFieldOrderID(sourceMessage.findField(17)));
		if (sourceMessage.isMLS()) {
			holdMessage.addField(sourceMessage.findField(684));
			holdMessage.addField(sourceMessage.findField(681));
		}
		return holdMessage;
	}

	/**
	 * @param legNumber number of the leg within its order
	 * @param account account of the leg, or null to leave it to the caller
	 * @return an empty order (23) carrying its leg number (682)
	 */
	public static OEMessage createOrderLeg(int legNumber, OEMessageAccount account) {
		final OEMessage leg = account == null ? createOEMessage(23) : createOEMessage(23, account);
		leg.addField(new OEFieldLong(682, legNumber));
		if (account != null) {
			leg.addField(new OEFieldLong(60, account.getAccountNumber()));
		}
		return leg;
	}

	/**
	 * Copies the fields that tie an order to its parent order, skipping empty ones.
	 *
	 * @return the order message with the parent data added
	 */
	public static OrderMessage addParentOrderData(OrderMessage sourceMessage, OrderMessage orderMessage) {
		OrderMessage result = orderMessage;
		for (int fieldID : PARENT_ORDER_FIELD_IDS) {
			for (OEField field : sourceMessage.getOEFields(fieldID)) {
				if (field != null && field.getData() != null && !Strings.isNullOrEmpty(field.getDisplayString())) {
					result = result.addOEField(field);
				}
			}
		}
		return result;
	}
}
