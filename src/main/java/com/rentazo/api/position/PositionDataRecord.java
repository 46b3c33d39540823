package com.rentazo.api.position;

import com.rentazo.api.BaseMessageRecord;
import com.rentazo.api.symbol.SymbolRecord;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderMessages;

/**
 * One position as the order server reports it, with the symbol record the position service
 * subscribed for it when the query asked for one.
 */
public class PositionDataRecord extends BaseMessageRecord {
	private volatile SymbolRecord symbolRecord = null;
	/**
	 * 0 while a symbol subscription for the position is pending, -1 when none was made or it
	 * ended without a symbol record, otherwise the subscription's result.
	 */
	private volatile int symbolErrorCode = -1;
	private volatile boolean needAlternateSymbology = false;

	public PositionDataRecord(OEMessage message) {
		this.oeMessage = message;
	}

	/**
	 * Returns the key that identifies the position a message is about, the same for its add and
	 * its clear messages: the client position key (field 24585), or else the message's order ID.
	 */
	public static Object getPositionMessageKey(OEMessage message) {
		String key = message.getString(24585);
		return (key == null || key.isEmpty()) ? OrderMessages.getOrderId(message) : key;
	}

	public String getAccountName() {
		return oeMessage.getString(24);
	}

	/**
	 * Returns the account number (field 60), or Integer.MIN_VALUE when the message has none.
	 */
	public int getAccountNumber() {
		OEFieldLong field = oeMessage.getLong(60);
		return (field == null) ? Integer.MIN_VALUE : field.getInteger();
	}

	public String getSymbol() {
		return oeMessage.getSymbol();
	}

	public SymbolRecord getSymbolRecord() {
		return symbolRecord;
	}

	public void setSymbolRecord(SymbolRecord symbolRecord) {
		this.symbolRecord = symbolRecord;
	}

	public int getSymbolErrorCode() {
		return symbolErrorCode;
	}

	public void setSymbolErrorCode(int symbolErrorCode) {
		this.symbolErrorCode = symbolErrorCode;
	}

	/**
	 * Returns true while the position's message still waits for the symbol's alternate IDs.
	 */
	public boolean isNeedAlternateSymbology() {
		return needAlternateSymbology;
	}

	public void setNeedAlternateSymbology(boolean needAlternateSymbology) {
		this.needAlternateSymbology = needAlternateSymbology;
	}
}
