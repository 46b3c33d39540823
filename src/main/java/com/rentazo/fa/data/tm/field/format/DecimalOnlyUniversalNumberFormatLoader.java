package com.rentazo.fa.data.tm.field.format;

import com.rentazo.fa.data.UniversalNumberFormat;

import java.text.Format;

/**
 * Loads a {@link UniversalNumberFormat} that never switches to the exchange's price format, so
 * values show as decimals unless a fractional price base is set on the format.
 */
public class DecimalOnlyUniversalNumberFormatLoader extends FormatLoader {

    @Override
    protected Format createFormat() {
        UniversalNumberFormat format = new UniversalNumberFormat();
        format.setExchangeFormatAllowed(false);
        return format;
    }
}
