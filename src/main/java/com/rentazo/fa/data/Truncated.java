/*
 * Wraps a single double so it can be cut, not rounded, to a set number of decimal places, either
 * as a double through BigDecimal or as text through DecimalFormat; instances come from the static
 * factory.
 */
package com.rentazo.fa.data;

import com.google.common.base.MoreObjects;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Helper class to truncate number to a given decimal digit
 */
public class Truncated {
    private final double numba;

    private Truncated(double numba) {
        this.numba = numba;
    }

    /**
     * RoundingMode.DOWN moves toward zero, so 2.789 at two places gives 2.78 and -2.789 gives
     * -2.78; BigDecimal.valueOf throws NumberFormatException for NaN or infinity.
     */
    public double truncate(int decimalPlace) {
        return BigDecimal.valueOf(numba).setScale(decimalPlace, RoundingMode.DOWN).doubleValue();
    }

    public String asString(int decimalPlace) {
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(decimalPlace);
        // CEILING for negatives and FLOOR otherwise both move toward zero, matching truncate; the
        // no-argument DecimalFormat uses the default locale's pattern and symbols.
        df.setRoundingMode(numba < 0 ? RoundingMode.CEILING : RoundingMode.FLOOR);
        return df.format(numba);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(Truncated.class)
                          .add("number", numba)
                          .toString();
    }

    public static Truncated of(double numba) {
        return new Truncated(numba);
    }
}
