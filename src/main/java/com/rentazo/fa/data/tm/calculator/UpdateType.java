package com.rentazo.fa.data.tm.calculator;

/**
 * What changed in the rows handed to the calculators: the orders and targets themselves, the
 * market data of their symbols, one field, or the way the rows are grouped.
 */
public enum UpdateType {
	MESSAGE_UPDATE,
	SYMBOL_UPDATE,
	FIELD_UPDATE,
	STRUCTURE_UPDATE
}
