/*
 * Holds one row of a filter's results: a symbol, its exchange and its rank, which Filter.addResult
 * sets to the row's 1-based arrival position. The lookup key for a row is kept separately in
 * FilterSymbolAndExchange, and the setters allow changes after construction.
 */
package com.rentazo.fa.data.filter;

import java.io.Serializable;

public class FilterResult implements Serializable {
    protected String symbolString;
    protected int exchange;
    protected int rank;

    public FilterResult(String symbolString, int exchange, int rank) {
        setSymbolString(symbolString);
        setExchange(exchange);
        setRank(rank);
    }

    public void setSymbolString(String symbolString) {
        this.symbolString = symbolString;
    }

    public String getSymbolString() {
        return symbolString;
    }

    public void setExchange(int exchange) {
        this.exchange = exchange;
    }

    public int getExchange() {
        return exchange;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getRank() {
        return rank;
    }

	@Override
	public String toString() {
		return "symbol:" + symbolString + " rank:" + rank;
	}
}
