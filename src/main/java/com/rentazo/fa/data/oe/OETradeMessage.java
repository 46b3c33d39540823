package com.rentazo.fa.data.oe;

import java.util.HashMap;
import java.util.Map;

/**
 * An order's state or execution as the order server reports it (order data, type 16): besides the
 * order fields it knows whether it reports a trade, a carried position or a live order, and it
 * keeps the summed position (65284) and cost (65297) of the trade tables.
 */
public class OETradeMessage extends OEMessage {

	/** @param messageID message type */
	public OETradeMessage(int messageID) {
		super(messageID);
	}

	/** @param message message whose fields this one shares */
	public OETradeMessage(OEMessage message) {
		super(message);
	}

	/** @return true for a sell, sell short or sell short exempt side */
	public static boolean isSell(int tradeType) {
		return OEFieldTradeType.isSellType(tradeType);
	}

	/** @return the action (field 25), or null */
	public OEFieldAction getAction() {
		final OEField field = findField(25);
		if (field == null || field instanceof OEFieldAction) {
			return (OEFieldAction) field;
		}
		return new OEFieldAction(field);
	}

	private int getActionCode() {
		final OEField field = findField(25);
		return field == null ? 0 : field.getDataAsInt();
	}

	/** @return true when the message reports an execution */
	public boolean isATrade() {
		switch (getActionCode()) {
		case 12: // trade
		case 99: // partial trade
		case 65315: // trade executed
		case 65316: // trade complete
			return true;
		default:
			return false;
		}
	}

	/** @return true when the message reports a position carried from an earlier day */
	public boolean isAPosition() {
		return getActionCode() == 89;
	}

	/**
	 * @return true when the message is a replace as entered (9); the order as sent (1) and the
	 *         server's acknowledgements (2, 3, 10, 11) are not, since the order tracking summary adds
	 *         each counted message's shares as bought or sold, and such an order has traded none of
	 *         them (its fills are counted as trades)
	 */
	public boolean isOrder() {
		switch (getActionCode()) {
		case 9:
			return true;
		default:
			return false;
		}
	}

	/** @return true when a cancel of the order was rejected */
	public boolean isRejectCancel() {
		return getActionCode() == 65116;
	}

	/** @return the side (field 26), or null */
	public OEFieldTradeType getTType() {
		final OEField field = findField(26);
		if (field == null || field instanceof OEFieldTradeType) {
			return (OEFieldTradeType) field;
		}
		return new OEFieldTradeType(field);
	}

	public OEField computeCommission() {
		return OrderMessages.computeCommission(this);
	}

	public OEFieldLong computePosition() {
		return OrderMessages.computePosition(this);
	}

	public OEFieldPrice computeTotalPrice() {
		return OrderMessages.computeTotalPrice(this);
	}

	/** @return the summed position (65284), else the traded shares */
	public int getPosition() {
		return getPosition(this);
	}

	/** @param position the summed position (65284) */
	public void setPosition(int position) {
		replaceField(new OEFieldLong(65284, position));
	}

	/** @param cost the summed cost (65297) */
	public void setCost(double cost) {
		replaceField(new OEFieldPrice(65297, cost, getSymbol(), getCurrencySymbol()));
	}

	/** @return the position held overnight (24591), 0 when there is none */
	public int getOverNightPosition() {
		return OrderMessages.getInteger(this, 24591, 0);
	}

	/** @return the symbol in the given symbology, or null */
	public String getAlternateID(String symbology) {
		return getAlternateID(this, symbology);
	}

	/** @return every alternate symbol of the message by symbology */
	public Map<String, String> getAlternateIDs() {
		return getAlternateIDs(this);
	}

	static int getPosition(OrderMessage message) {
		OEFieldLong position = message.getLong(65284);
		if (position == null) {
			position = OrderMessages.computePosition(message);
		}
		return position == null ? 0 : position.getInteger();
	}

	static String getAlternateID(OrderMessage message, String symbology) {
		for (OEField field : message.getOEFields(OEFieldSymbolAltId.FIELD_ID)) {
			if (field instanceof OEFieldSymbolAltId
					&& ((OEFieldSymbolAltId) field).getSourceID().equalsIgnoreCase(symbology)) {
				return ((OEFieldSymbolAltId) field).getSymbol();
			}
		}
		return null;
	}

	static Map<String, String> getAlternateIDs(OrderMessage message) {
		final Map<String, String> alternateIDs = new HashMap<>();
		for (OEField field : message.getOEFields(OEFieldSymbolAltId.FIELD_ID)) {
			if (field instanceof OEFieldSymbolAltId) {
				final OEFieldSymbolAltId altID = (OEFieldSymbolAltId) field;
				alternateIDs.putIfAbsent(altID.getSourceID(), altID.getSymbol());
			}
		}
		return alternateIDs;
	}
}
