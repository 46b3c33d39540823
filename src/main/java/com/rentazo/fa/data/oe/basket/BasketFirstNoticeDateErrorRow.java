package com.rentazo.fa.data.oe.basket;

/**
 * A futures or option row whose first notice date is today or past. With a hard stop the row
 * cannot be sent.
 */
public class BasketFirstNoticeDateErrorRow implements BasketErrorRow {
    protected final int rowNum;
    protected final String symbol;
    protected final boolean isPastFirstNoticeDateHardStop;

    public BasketFirstNoticeDateErrorRow(int rowNum, String symbol, boolean isPastFirstNoticeDateHardStop) {
        this.rowNum = rowNum;
        this.symbol = symbol;
        this.isPastFirstNoticeDateHardStop = isPastFirstNoticeDateHardStop;
    }

    public int getRowNum() {
        return rowNum;
    }

    @Override
    public String getSymbol() {
        return symbol;
    }

    public boolean getIsPastFirstNoticeDateHardStop() {
        return isPastFirstNoticeDateHardStop;
    }
}
