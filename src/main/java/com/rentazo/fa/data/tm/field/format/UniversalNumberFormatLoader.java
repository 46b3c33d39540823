package com.rentazo.fa.data.tm.field.format;

import com.rentazo.fa.data.UniversalNumberFormat;

import java.text.Format;

/**
 * Loads a {@link UniversalNumberFormat}: prices in decimals, fractions or the exchange's format,
 * as the price base and the system price format set.
 */
public class UniversalNumberFormatLoader extends FormatLoader {

    @Override
    protected Format createFormat() {
        return new UniversalNumberFormat();
    }

    /**
     * @return a new number format of the loader's kind, to parse prices with
     */
    public UniversalNumberFormat constructNumberFormat() {
        return new UniversalNumberFormat();
    }
}
