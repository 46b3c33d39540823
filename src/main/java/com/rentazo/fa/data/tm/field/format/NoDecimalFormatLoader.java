package com.rentazo.fa.data.tm.field.format;

import com.rentazo.fa.data.tm.format.NoDecimalFormat;

import java.text.Format;

/**
 * Loads a {@link NoDecimalFormat}: grouped whole numbers.
 */
public class NoDecimalFormatLoader extends FormatLoader {

    @Override
    protected Format createFormat() {
        return new NoDecimalFormat();
    }
}
