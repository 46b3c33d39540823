package com.rentazo.fa.clicktrading;

/**
 * Market-data levels; ClickTradeSettings matches on these.
 */
public enum Level {

	I,
	II,

}
