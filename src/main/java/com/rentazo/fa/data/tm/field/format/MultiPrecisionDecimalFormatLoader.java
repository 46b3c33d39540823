package com.rentazo.fa.data.tm.field.format;

import com.rentazo.fa.data.MultiPrecisionDecimalFormat;

import java.text.Format;

/**
 * Loads a {@link MultiPrecisionDecimalFormat}, which shows each value with the decimals of its
 * own precision.
 */
public class MultiPrecisionDecimalFormatLoader extends FormatLoader {

    private final boolean preserveFractionalPrices;

    public MultiPrecisionDecimalFormatLoader() {
        this(false);
    }

    /**
     * @param preserveFractionalPrices true to show prices of a fractional price base as fractions
     */
    public MultiPrecisionDecimalFormatLoader(boolean preserveFractionalPrices) {
        this.preserveFractionalPrices = preserveFractionalPrices;
    }

    @Override
    protected Format createFormat() {
        return new MultiPrecisionDecimalFormat(preserveFractionalPrices);
    }
}
