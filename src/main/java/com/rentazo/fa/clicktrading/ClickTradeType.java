/*
 * Enumerates click-trade categories, each carrying a fixed integer code. fromClickTradeType maps
 * codes 0 through 5 back to their constants.
 */
package com.rentazo.fa.clicktrading;

import static com.google.common.base.Preconditions.checkArgument;

public enum ClickTradeType {

	ALL(0),
	STOCK(1),
	OPTION(2),
	FUTURE(3),
	MLS(4),
	LME_FUTURES(5);

	private final int clickTradeType;

	ClickTradeType(final int clickTradeType) {
		this.clickTradeType = clickTradeType;
	}

	public int getClickTradeType() {
		return clickTradeType;
	}

	/**
	 * Codes outside 0..5 fail checkArgument with IllegalArgumentException, so valid input never
	 * reaches the default branch.
	 */
	public static ClickTradeType fromClickTradeType(final int type) {
		checkArgument(0 <= type && type <= 5, "must be valid ClickTradingType");

		switch (type) {
		case 0:
			return ALL;
		case 1:
			return STOCK;
		case 2:
			return OPTION;
		case 3:
			return FUTURE;
		case 4:
			return MLS;
		case 5:
			return LME_FUTURES;
		default:
			throw new IllegalStateException("something terrible has happened");
		}
	}

}
