/*
 * Immutable key that pairs a symbol with an exchange number to find a filter result; two keys are
 * equal only when both parts match.
 */
package com.rentazo.fa.data.filter;

public class FilterSymbolAndExchange {
	private final String symbol;
	private final int exchange;
	private final int hashCode;

	public FilterSymbolAndExchange(String symbol, int exchange) {
		this.symbol = symbol;
		this.exchange = exchange;

		// Both fields are final, so the hash is computed once here, and symbol must not be null.
		// Example: 23*31 = 713, so the hash is 31*(713 + symbol hash) + exchange, with int
		// overflow wrapping.
		hashCode = computeHashCode();
	}

	public String getSymbol() {
		return symbol;
	}

	public int getExchange() {
		return exchange;
	}

	@Override
	public boolean equals(Object inObject) {
		if ( !(inObject instanceof FilterSymbolAndExchange) ) {
			return false;
		}

		FilterSymbolAndExchange other = (FilterSymbolAndExchange)inObject;
		boolean equals = symbol.equals(other.getSymbol());
		if ( equals == true ) {
			equals = (exchange == other.getExchange());
		}

		return equals;
	}

	@Override
	public int hashCode() {
		return hashCode;
	}

	private int computeHashCode() {
		int result = 23;
		result = 31*result + symbol.hashCode();
		result = 31*result + exchange;

		return result;
	}
}
