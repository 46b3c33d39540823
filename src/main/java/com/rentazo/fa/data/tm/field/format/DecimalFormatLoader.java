package com.rentazo.fa.data.tm.field.format;

import java.text.DecimalFormat;
import java.text.Format;

/**
 * Loads a grouped {@link DecimalFormat} showing up to two decimals, so whole numbers show none.
 */
public class DecimalFormatLoader extends FormatLoader {

    @Override
    protected Format createFormat() {
        return new DecimalFormat("#,##0.##");
    }
}
