package com.rentazo.fa.data.ts;

import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;

/**
 * A time and sales period field (3907 to 3919: VWAP, high, low, spreads, tick count, deltas,
 * blocks) of a symbol. Its value comes from its {@link TSCalculator}, worked out from the ticks a
 * time and sales view shows; without one it holds a value like any decimal attribute.
 */
public class TSPeriodAD extends DoubleAD {

    private static final long serialVersionUID = 1L;

    private transient volatile TSCalculator calculator;

    public TSPeriodAD() {
    }

    public TSPeriodAD(int inID) {
        super(inID);
    }

    public TSPeriodAD(SymbolData parent, int inID) {
        super(parent, inID);
    }

    /**
     * Whether the field is a time and sales period field.
     */
    public static boolean isTSPeriodAttribute(int attributeID) {
        return attributeID >= TSCalculator.VWAP && attributeID <= TSCalculator.BLOCK_VOLUME;
    }

    private int getFieldID() {
        return getID() == null ? 0 : getID().getAttributeID();
    }

    /**
     * Whether the field is a change over the period (bid, ask, last or volume).
     */
    public boolean isDeltaField() {
        final int id = getFieldID();
        return id >= TSCalculator.DELTA_BID && id <= TSCalculator.DELTA_VOLUME;
    }

    /**
     * Whether the field is a price (VWAP, high, low, spreads and the price changes).
     */
    public boolean isPriceField() {
        final int id = getFieldID();
        return (id >= TSCalculator.VWAP && id <= TSCalculator.SMALLEST_SPREAD)
                || (id >= TSCalculator.DELTA_BID && id <= TSCalculator.DELTA_LAST);
    }

    public boolean isPositiveValue() {
        return hasValue() && getDoubleValue() > 0;
    }

    public boolean isNegativeValue() {
        return hasValue() && getDoubleValue() < 0;
    }

    private boolean hasValue() {
        final TSCalculator current = calculator;
        return current == null || current.hasValue();
    }

    public TSCalculator getCalculator() {
        return calculator;
    }

    public void setCalculator(TSCalculator calculator) {
        this.calculator = calculator;
    }

    @Override
    public double getDoubleValue() {
        final TSCalculator current = calculator;
        if (current == null) {
            return super.getDoubleValue();
        }
        final double calculated = current.getValue();
        return Double.isNaN(calculated) ? 0.0 : calculated;
    }

    /**
     * Empty while the ticks give no value; counts without decimals, prices in the symbol's price
     * base.
     */
    @Override
    public String toString() {
        final TSCalculator current = calculator;
        if (current != null && !current.hasValue()) {
            return "";
        }
        final double value = getDoubleValue();
        if (current != null && current.isCount()) {
            return Long.toString(Math.round(value));
        }
        final SymbolData parent = getParent();
        if (parent != null) {
            return NumberFormatUtil.roundDoubleTo(value, NumberFormatUtil.getMaxNumFractionDigits(parent.getDisplayPriceBase()));
        }
        return super.toString();
    }
}
