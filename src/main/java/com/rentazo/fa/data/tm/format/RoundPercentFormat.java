package com.rentazo.fa.data.tm.format;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * A percent format for values that are already percents, rounded to whole percents: 12.5 shows
 * as "13%".
 */
public class RoundPercentFormat extends DecimalFormat {

    private static final long serialVersionUID = 1L;

    public RoundPercentFormat() {
        super("#,##0'%'");
        setRoundingMode(RoundingMode.HALF_UP);
    }
}
