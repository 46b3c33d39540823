/*
 * Holds what a currency limit check reports for one basket row: the symbol, trade cost, limit and
 * currency name. All four fields are fixed at construction, and only the symbol is read through
 * BasketErrorRow.
 */
package com.rentazo.fa.data.oe.basket;

/**
 * A row whose trade cost exceeds the limit set for its currency.
 */
public class BasketCurrencyLimitErrorRow implements BasketErrorRow {
    protected final String symbol;
    protected final double tradeCost;
    /**
     * A whole number, while the trade cost it is measured against keeps its fraction.
     */
    protected final long currencyLimit;
    protected final String currencyName;

    /**
     * Stores the values as given and checks none, so null names and zero or negative amounts are
     * kept.
     */
    public BasketCurrencyLimitErrorRow(String symbol, double tradeCost, long currencyLimit, String currencyName) {
        this.symbol = symbol;
        this.tradeCost = tradeCost;
        this.currencyLimit = currencyLimit;
        this.currencyName = currencyName;
    }

    @Override
    public String getSymbol() {
        return symbol;
    }

    public double getTradeCost() {
        return tradeCost;
    }

    public long getCurrencyLimit() {
        return currencyLimit;
    }

    public String getCurrencyName() {
        return currencyName;
    }
}
