package com.rentazo.fa.data.oe.basket;

/**
 * A row whose symbol is restricted for its side and destination.
 */
public class BasketRestrictedRow {
    protected final String symbol;
    protected final int row;

    public BasketRestrictedRow(String symbol, int row) {
        this.symbol = symbol;
        this.row = row;
    }

    public String getSymbol() {
        return symbol;
    }

    /**
     * Zero-based row in the basket.
     */
    public int getRow() {
        return row;
    }

    /**
     * Shown in the restricted-orders list, for example "Row 3: IBM".
     */
    @Override
    public String toString() {
        return "Row " + (row + 1) + ": " + symbol; // $NON-NLS$
    }
}
