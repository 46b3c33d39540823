package com.rentazo.fa.data.oe;

import java.util.Map;

/**
 * A position of an account in a symbol, as the order server's position service reports it.
 */
public class OEPositionMessage extends OETradeMessage {

	/** @param messageID message type */
	public OEPositionMessage(int messageID) {
		super(messageID);
	}

	/** @param message message whose fields this one shares */
	public OEPositionMessage(OEMessage message) {
		super(message);
	}

	/** @return true for a sell side position */
	public boolean isSell() {
		return OETradeMessage.isSell(getTradeType());
	}

	/** @return the position (65284), else the traded shares */
	public int getPosition() {
		return OETradeMessage.getPosition(this);
	}

	/** @return the position held overnight (24591), 0 when there is none */
	public int getOverNightPosition() {
		return OrderMessages.getInteger(this, 24591, 0);
	}

	/** @return true when the position carries its total commission (65309) */
	public boolean hasCommissionKey() {
		return getDouble(65309) != null;
	}

	/** @return the symbol in the given symbology, or null */
	public String getAlternateID(String symbology) {
		return OETradeMessage.getAlternateID(this, symbology);
	}

	/** @return every alternate symbol of the message by symbology */
	public Map<String, String> getAlternateIDs() {
		return OETradeMessage.getAlternateIDs(this);
	}
}
