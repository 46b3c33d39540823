/*
 * Holds what the notional limit check reports for one basket row: its number, symbol, trade cost,
 * the limit, and whether the stop is soft. All fields are fixed at construction, and only the
 * symbol is read through BasketErrorRow.
 */
package com.rentazo.fa.data.oe.basket;

/**
 * A row whose notional value (in USD) exceeds the front-end hard stop. A soft stop only warns.
 */
public class BasketNotionalLimitErrorRow implements BasketErrorRow {
    protected final int rowNum;
    protected final String symbol;
    protected final double tradeCost;
    protected final long notionalLimit;
    /**
     * True marks a soft stop that only warns; false marks the hard stop that keeps the row from
     * being sent.
     */
    protected final boolean isNotHardStop;

    /**
     * Stores the values unchecked, so a null symbol or a zero limit is kept as given.
     */
    public BasketNotionalLimitErrorRow(int rowNum, String symbol, double tradeCost, long notionalLimit, boolean isNotHardStop) {
        this.rowNum = rowNum;
        this.symbol = symbol;
        this.tradeCost = tradeCost;
        this.notionalLimit = notionalLimit;
        this.isNotHardStop = isNotHardStop;
    }

    public int getRowNum() {
        return rowNum;
    }

    @Override
    public String getSymbol() {
        return symbol;
    }

    public double getTradeCost() {
        return tradeCost;
    }

    public long getNotionalLimit() {
        return notionalLimit;
    }

    public boolean getIsNotHardStop() {
        return isNotHardStop;
    }
}
