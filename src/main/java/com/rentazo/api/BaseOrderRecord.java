package com.rentazo.api;

import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;

/**
 * An order as the order server reports it. Every value is read from the order's message.
 */
public class BaseOrderRecord extends BaseMessageRecord {

	public BaseOrderRecord(OEMessage oeMessage) {
		this.oeMessage = oeMessage;
	}

	/**
	 * Returns the account name (field 24), or null when the message has none.
	 */
	public String getAccountName() {
		return oeMessage == null ? null : oeMessage.getString(24);
	}

	/**
	 * Returns the account number (field 60), or Integer.MIN_VALUE when the message has none.
	 */
	public int getAccountNumber() {
		OEFieldLong field = oeMessage == null ? null : oeMessage.getLong(60);
		return field == null ? Integer.MIN_VALUE : field.getInteger();
	}

	/**
	 * Returns the order ID (field 17), or null when the message has none.
	 */
	public String getOrderId() {
		return oeMessage == null ? null : oeMessage.getString(17);
	}

	/**
	 * Returns the symbol (field 19), or null when the message has none.
	 */
	public String getSymbol() {
		return oeMessage == null ? null : oeMessage.getSymbol();
	}
}
