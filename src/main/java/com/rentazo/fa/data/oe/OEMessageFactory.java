package com.rentazo.fa.data.oe;

import com.google.common.base.Strings;
import com.rentazo.fa.view.CancelMessage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collection;
import java.util.List;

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

	/** @param messageID message type; 951 to 960, the auto borrow messages, make an OEMessageAutoBorrow */
	public static OEMessage createOEMessage(int messageID) {
		return isAutoBorrow(messageID) ? new OEMessageAutoBorrow(messageID) : new OEMessage(messageID);
	}

	/** @return whether the message type is an auto borrow request or answer (951 to 960) */
	private static boolean isAutoBorrow(int messageID) {
		return messageID >= 951 && messageID <= 960;
	}

	/**
	 * @param messageID message type
	 * @param numFields number of fields expected
	 */
	public static OEMessage createOEMessage(int messageID, int numFields) {
		return new OEMessage(messageID, numFields);
	}

	/**
	 * @param type the type field
	 * @return an empty message of that type, of the class a message of that type read off the
	 *         wire has (see createTypedMessage), so a copy keeps its kind
	 */
	public static OEMessage createOEMessage(OEField type) {
		return createTypedMessage(type, OEMessage.NUM_FIELDS_DEFAULT + 1);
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
	 * Reads the message that starts at offset in a block of serialized messages.
	 *
	 * @return the message and the offset where the next one starts; a block that holds no complete
	 *         message there gives a null message and the end of the block, so a reader stops
	 */
	public static OEMessagePart createOEMessage(byte[] block, int offset) {
		final OEByteArrayFieldStream fieldStream = new OEByteArrayFieldStream(block, offset, block.length - offset);
		final OEMessage message = readMessage(fieldStream);
		return new OEMessagePart(message, message == null ? block.length : fieldStream.getReadPosition());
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
		// the type field is a number whatever class its id has as a field
		final OEMessage message = createTypedMessage(type instanceof OEFieldLong ? type : new OEFieldLong(type), numFields.get());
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
	 * Order data (16), positions carried overnight (89) and the account windows' open long and short
	 * rows made from them (61697, 61705) read as trade messages, the position
	 * service's position clears, open, closed, average, history, statistics and profit and loss
	 * rows (24576, 24586 to 24589, 24621, 24635) as position messages, and the pending orders
	 * service's orders (26918) as pending messages, and the auto borrow requests and answers (951
	 * to 960) as auto borrow messages.
	 */
	private static OEMessage createTypedMessage(OEField type, int numFields) {
		final OEMessage message;
		switch (type.getID()) {
		case 16:
		case 89:
		case 61697:
		case 61705:
			message = new OETradeMessage(type.getID());
			break;
		case 24576:
		case 24586:
		case 24587:
		case 24588:
		case 24589:
		case 24621:
		case 24635:
			message = new OEPositionMessage(type.getID());
			break;
		case 26918:
			message = new OEPendingMessage(26918);
			break;
		default:
			if (!isAutoBorrow(type.getID())) {
				return createOEMessage(type, numFields);
			}
			message = new OEMessageAutoBorrow(type.getID());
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
	 * @return an empty order leg (673), the type its parent's readers look for, carrying its leg
	 *         number (682)
	 */
	public static OEMessage createOrderLeg(int legNumber, OEMessageAccount account) {
		final OEMessage leg = account == null ? createOEMessage(673) : createOEMessage(673, account);
		leg.addField(new OEFieldLong(682, legNumber));
		if (account != null) {
			final OEFieldLong accountNumber = account.getLong(60);
			if (accountNumber != null) {
				leg.addField(new OEFieldLong(60, accountNumber.getInteger()));
			}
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

	/**
	 * A register query of the position service (24577), as the position collection and the risk
	 * views send it: the accounts by name (24) and the other lists given, each entry a field of
	 * its own, and the kinds of positions wanted (24582). A null list filters nothing.
	 *
	 * @param clientQueryID the client id of the query (24581), or -1 to leave it to the query
	 * @param aggregate true to aggregate the positions of the accounts (24580)
	 */
	public static OEMessage createPositionQueryMessage(List<String> accountNames, List<String> destinations,
			List<String> refIDs, List<String> symbols, List<String> userNames, int queryType, int clientQueryID,
			boolean aggregate) {
		final OEMessage message = createOEMessage(24577);
		addStrings(message, 24, accountNames);
		return addPositionFilter(message, destinations, refIDs, symbols, userNames, queryType, clientQueryID, aggregate);
	}

	/**
	 * The same query with the accounts given by number (60).
	 */
	public static OEMessage createPositionQueryMessageANumber(List<Integer> accountNumbers, List<String> destinations,
			List<String> refIDs, List<String> symbols, List<String> userNames, int queryType, int clientQueryID,
			boolean aggregate) {
		final OEMessage message = createOEMessage(24577);
		addLongs(message, 60, accountNumbers);
		return addPositionFilter(message, destinations, refIDs, symbols, userNames, queryType, clientQueryID, aggregate);
	}

	private static OEMessage addPositionFilter(OEMessage message, List<String> destinations, List<String> refIDs,
			List<String> symbols, List<String> userNames, int queryType, int clientQueryID, boolean aggregate) {
		addStrings(message, 42, destinations);
		addStrings(message, 104, refIDs);
		addStrings(message, 19, symbols);
		addStrings(message, 9, userNames);
		message.setLong(24582, queryType);
		if (clientQueryID != -1) {
			message.setLong(24581, clientQueryID);
		}
		if (aggregate) {
			message.setLong(24580, 1);
		}
		return message;
	}

	/**
	 * @return the clear of a position query (24605) the server knows by queryKey (24607)
	 */
	public static OEMessage createPositionClearQueryMessage(int queryKey, int clientID) {
		final OEMessage message = createOEMessage(24605);
		message.setLong(24607, queryKey);
		message.setLong(24581, clientID);
		return message;
	}

	/**
	 * @return the clear of a history query (24624) the server knows by queryKey (24607)
	 */
	public static OEMessage createPositionClearHistoryQueryMessage(int queryKey) {
		final OEMessage message = createOEMessage(24624);
		message.setLong(24607, queryKey);
		return message;
	}

	/**
	 * A pending orders query (26919) as the pending collection sends it: the accounts (60), users
	 * (9), reference ids (104), symbols (19), exchanges (29) and destinations (42) given, each entry
	 * a field of its own, and the target of the orders wanted (36934). A null list filters nothing.
	 */
	public static OEMessage createPendingQueryMessage(Collection<Integer> accounts, List<String> userNames,
			List<String> refIDs, List<String> symbols, List<Integer> exchanges, List<String> destinations, int queryType) {
		final OEMessage message = createOEMessage(26919);
		addLongs(message, 60, accounts);
		addStrings(message, 9, userNames);
		addStrings(message, 104, refIDs);
		addStrings(message, 19, symbols);
		addLongs(message, 29, exchanges);
		addStrings(message, 42, destinations);
		message.setLong(36934, queryType);
		return message;
	}

	public static OEMessage createPendingQueryMessage(Collection<Integer> accounts, List<String> userNames,
			List<String> refIDs, List<String> symbols, List<Integer> exchanges, int queryType) {
		return createPendingQueryMessage(accounts, userNames, refIDs, symbols, exchanges, null, queryType);
	}

	/**
	 * @return the query of the user spreads the accounts created as exchange symbols (27175)
	 */
	public static OEMessage createUserSpreadQueryMessage(List<Integer> accountNumbers) {
		final OEMessage message = createOEMessage(27175);
		addLongs(message, 60, accountNumbers);
		return message;
	}

	/**
	 * @return the clear (26923) of the pending query the server knows by queryKey (26925), whose
	 *         client id is in the type field
	 */
	public static OEMessage createPendingClearQueryMessage(int queryKey, int clientID) {
		final OEMessage message = createOEMessage(new OEFieldLong(26923, clientID));
		message.addField(new OEFieldLong(26925, queryKey));
		return message;
	}

	private static void addStrings(OEMessage message, int fieldID, Collection<String> values) {
		if (values != null) {
			for (String value : values) {
				if (value != null && !value.trim().isEmpty()) {
					message.addField(new OEFieldString(fieldID, value));
				}
			}
		}
	}

	private static void addLongs(OEMessage message, int fieldID, Collection<Integer> values) {
		if (values != null) {
			for (Integer value : values) {
				if (value != null) {
					message.addField(new OEFieldLong(fieldID, value.intValue()));
				}
			}
		}
	}
}
