/*
 * Stores a numeric basket attribute as a boxed Double, where null means empty, mirrored by a
 * primitive for arithmetic. Parsing and formatting of display text apply the symbol's server and
 * display price bases. Layout strings use a fixed US number format.
 */
package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UniversalNumberFormat;

public class DoubleOEBAD extends NumberOEBAD {
    protected double doubleValue;
    /**
     * Null marks an empty attribute. setValue(Double) with null does not reset doubleValue; only
     * setEmpty does.
     */
    protected Double value;

    public DoubleOEBAD() {
    }

    public DoubleOEBAD(final OEBasketAttributeDataID iD) {
        super(iD);
    }

    /**
     * Empty values sort first: empty against set gives 0 - 1 = -1, and both empty give 0.
     * Arguments that are not DoubleOEBAD give 0.
     */
    @Override
    public int compareTo(final Object o) {
        int compareValue = 0;
        if (o instanceof DoubleOEBAD) {
            final Double thisValue = (Double) getValue();
            final Double otherValue = (Double) ((DoubleOEBAD) o).getValue();
            if (thisValue == null || otherValue == null) {
                compareValue = (thisValue == null ? 0 : 1) - (otherValue == null ? 0 : 1);
            } else {
                compareValue = thisValue.compareTo(otherValue);
            }
        }
        return compareValue;
    }

    @Override
    public double getDoubleValue() {
        return doubleValue;
    }

    @Override
    public Object getValue() {
        return value;
    }

    /**
     * Uses the primitive, so an empty attribute is written as its last primitive value, which is 0
     * after setEmpty.
     */
    @Override
    public String getLayoutString() {
        return USNumberFormatUtil.toString(doubleValue);
    }

    public void setValue(Double value) {
        this.value = value;
        if (value != null) {
            doubleValue = value.doubleValue();
        }
    }

    public void setDoubleValue(double doubleValue) {
        this.doubleValue = doubleValue;
        this.value = Double.valueOf(doubleValue);
    }

    public void setEmpty() {
        this.doubleValue = 0.0;
        this.value = null;
    }

    /**
     * Waits for symbol data to get the price bases. Any exception while parsing or storing is
     * swallowed and the previous value is kept.
     */
    @Override
    public void setValue(String layoutValue) {
        try {
            UniversalNumberFormat unf = new UniversalNumberFormat();
            SymbolData sd = getSymbolDataBlocking();
            if (sd != null) {
                unf.setPriceBases(sd.getServerPriceBase(), sd.getDisplayPriceBase());
            }

            Number newValue = unf.parse(layoutValue);
            setDoubleValue(newValue.doubleValue());
        } catch (Exception e) {
        }
    }

    /**
     * Parses with the US format, independent of the symbol, matching what getLayoutString writes.
     */
    @Override
    public void setLayoutValue(String value) {
        final double d = USNumberFormatUtil.parseDouble(value);
        setValue(Double.valueOf(d));
    }

    @Override
    public void setValue(final Object value) {
        if (value instanceof Double) {
            setValue((Double) value);
        } else if (value instanceof String) {
            setValue((String) value);
        }
    }

    /**
     * Returns null when empty. The Decimal format prints Double.toString. Otherwise a whole number
     * prints as a long unless the format is Exchange, so 5.0 becomes "5". Any other value goes
     * through the price-base formatter with 2 to 8 fraction digits.
     */
    @Override
    public String toString() {
        String returnString = null;
        Object objectValue = getValue();
        if (objectValue instanceof Double) {
            if (NumberFormatUtil.getSystemFormatType() == NumberFormatUtil.PriceFormatType.Decimal) {
                returnString = objectValue.toString();
            } else {
                final double doubleValue = ((Double) objectValue).doubleValue();
                final long longValue = (long) doubleValue;
                if ((doubleValue == longValue)
                        && (NumberFormatUtil.getSystemFormatType() != NumberFormatUtil.PriceFormatType.Exchange)) {
                    returnString = Long.toString(longValue);
                }
                if (returnString == null) {
                    StrictRoundDecimalFormat decFormat = new StrictRoundDecimalFormat();
                    decFormat.setMaximumFractionDigits(8);
                    decFormat.setMinimumFractionDigits(2);
                    UniversalNumberFormat format = new UniversalNumberFormat(decFormat);
                    SymbolData sd = getSymbolDataBlocking();
                    if (sd != null) {
                        format.setPriceBases(sd.getServerPriceBase(), sd.getDisplayPriceBase());
                    }
                    returnString = format.format(Double.valueOf(doubleValue));
                }
            }
        }
        return returnString;
    }
}
