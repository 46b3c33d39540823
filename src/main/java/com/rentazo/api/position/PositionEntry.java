/*
 * A plain mutable holder for the values of one position to add. Each setter stores its argument as
 * given, without checks, and only the two account type setters also change a second field.
 */
package com.rentazo.api.position;

import com.rentazo.api.account.AccountRecord;
import com.rentazo.api.orders.OrderSideEnum;
import com.rentazo.fa.event.SymbologyInfo;

/**
 * Describes a position to add to an account, as SDKPositionService.addPositionEntry sends it.
 */
public class PositionEntry {
	private SymbologyInfo symbologyInfo;
	private OrderSideEnum side;
	/**
	 * Stored as given, with no check for zero or a negative size.
	 */
	private int size;
	private double price;
	private AccountRecord accountRecord;
	private String refID;
	private long validFromTimestampGMT = 0;     // GMT (UTC) time
	/**
	 * Both flags start false, so an entry may name neither account type; the setters below keep
	 * them from ever both being true.
	 */
	private boolean isCash = false;
	private boolean isMargin = false;

	public SymbologyInfo getSymbologyInfo() {
		return symbologyInfo;
	}

	public void setSymbologyInfo(SymbologyInfo symbologyInfo) {
		this.symbologyInfo = symbologyInfo;
	}

	public OrderSideEnum getSide() {
		return side;
	}

	public void setSide(OrderSideEnum positionSide) {
		this.side = positionSide;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int positionSize) {
		this.size = positionSize;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double positionPrice) {
		this.price = positionPrice;
	}

	public AccountRecord getAccountRecord() {
		return accountRecord;
	}

	public void setAccountRecord(AccountRecord accountRecord) {
		this.accountRecord = accountRecord;
	}

	public String getRefID() {
		return refID;
	}

	public void setRefID(String refID) {
		this.refID = refID;
	}

	public long getValidFromDateTimeGMT() {
		return validFromTimestampGMT;
	}

	public void setValidFromDateTimeGMT(long validFromTimestampGMT) {
		this.validFromTimestampGMT = validFromTimestampGMT;
	}

	public boolean isAccountTypeCash() {
		return isCash;
	}

	/**
	 * Cash and margin exclude each other: setting one true clears the other.
	 */
	public void setAccountTypeCash(boolean isCash) {
		this.isCash = isCash;
		// Setting false leaves margin as it was, so both flags can end up false but never both
		// true.
		if (this.isCash) {
			isMargin = false;
		}
	}

	public boolean isAccountTypeMargin() {
		return isMargin;
	}

	public void setAccountTypeMargin(boolean isMargin) {
		this.isMargin = isMargin;
		// Example: setAccountTypeCash(true) followed by setAccountTypeMargin(true) leaves cash
		// false and margin true.
		if (this.isMargin) {
			isCash = false;
		}
	}
}
