package com.rentazo.fa.data.tm.format;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * A grouped format of whole numbers: 1234.5 shows as "1,235".
 */
public class NoDecimalFormat extends DecimalFormat {

    private static final long serialVersionUID = 1L;

    public NoDecimalFormat() {
        super("#,##0");
        setRoundingMode(RoundingMode.HALF_UP);
    }
}
