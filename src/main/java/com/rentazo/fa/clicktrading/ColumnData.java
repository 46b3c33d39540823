/*
 * Classifies quote-grid columns as bid, ask or last. Each constant sets exactly one of the three
 * flags, so a price column and its size column answer alike.
 */
package com.rentazo.fa.clicktrading;

public enum ColumnData {
	BID(true, false, false),
	BSIZE(true, false, false),
	ASK(false, true, false),
	ASIZE(false, true, false),
	LAST(false, false, true),
	LSIZE(false, false, true);

	private final boolean isBidType;
	private final boolean isAskType;
	private final boolean isLastType;

	private ColumnData(final boolean isBidType, final boolean isAskType, final boolean isLastType) {
		this.isBidType = isBidType;
		this.isAskType = isAskType;
		this.isLastType = isLastType;
	}

	public boolean isBidType() {
		return isBidType;
	}

	public boolean isAskType() {
		return isAskType;
	}

	public boolean isLastType() {
		return isLastType;
	}

}
