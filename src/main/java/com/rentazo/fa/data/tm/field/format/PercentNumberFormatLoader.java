package com.rentazo.fa.data.tm.field.format;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.Format;

/**
 * Loads a percent format for values held as fractions: 0.1234 shows as "12.34%".
 */
public class PercentNumberFormatLoader extends FormatLoader {

    @Override
    protected Format createFormat() {
        DecimalFormat format = new DecimalFormat("#,##0.00%");
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format;
    }
}
