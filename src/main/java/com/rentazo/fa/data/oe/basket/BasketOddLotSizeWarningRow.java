/*
 * Immutable record of one odd-lot warning: the row number, symbol, order size, round lot and an
 * optional trade lot, which is turned into a Double when the row is built.
 */
package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.SymbolAttributeData;

/**
 * A row whose order size is not a whole number of round lots.
 */
public class BasketOddLotSizeWarningRow {
    protected final int rowNumber;
    protected final String symbol;
    protected final double orderSize;
    protected final double roundLotSize;
    protected final Double tradeLotSize;

    public BasketOddLotSizeWarningRow(int rowNumber, String symbol, double orderSize, double roundLotSize,
                                      SymbolAttributeData tradeLotSize) {
        this.rowNumber = rowNumber;
        this.symbol = symbol;
        this.orderSize = orderSize;
        this.roundLotSize = roundLotSize;
        // Only a numeric attribute value is kept. A missing attribute and a non-numeric value both
        // give null, so a null from getTradeLotSize covers either case. For example, an Integer
        // 100 becomes 100.0.
        this.tradeLotSize = tradeLotSize != null && tradeLotSize.getValue() instanceof Number
                ? ((Number) tradeLotSize.getValue()).doubleValue() : null;
    }

    public int getRowNumber() {
        return rowNumber;
    }

    public String getSymbol() {
        return symbol;
    }

    public double getOrderSize() {
        return orderSize;
    }

    public double getRoundLotSize() {
        return roundLotSize;
    }

    /**
     * The symbol's trade lot, or null when it has none.
     */
    public Double getTradeLotSize() {
        return tradeLotSize;
    }
}
