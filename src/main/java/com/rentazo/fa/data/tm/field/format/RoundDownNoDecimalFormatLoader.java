package com.rentazo.fa.data.tm.field.format;

import com.rentazo.fa.data.tm.format.NoDecimalFormat;

import java.math.RoundingMode;
import java.text.Format;

/**
 * Loads a {@link NoDecimalFormat} that drops the decimals instead of rounding them, so 2.9 shows
 * as "2".
 */
public class RoundDownNoDecimalFormatLoader extends FormatLoader {

    @Override
    protected Format createFormat() {
        NoDecimalFormat format = new NoDecimalFormat();
        format.setRoundingMode(RoundingMode.DOWN);
        return format;
    }
}
