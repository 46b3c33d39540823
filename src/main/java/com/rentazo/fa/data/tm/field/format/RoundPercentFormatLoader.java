package com.rentazo.fa.data.tm.field.format;

import com.rentazo.fa.data.tm.format.RoundPercentFormat;

import java.text.Format;

/**
 * Loads a {@link RoundPercentFormat}, for values that are already percents.
 */
public class RoundPercentFormatLoader extends FormatLoader {

    @Override
    protected Format createFormat() {
        return new RoundPercentFormat();
    }
}
