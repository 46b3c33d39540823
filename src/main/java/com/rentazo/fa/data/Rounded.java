package com.rentazo.fa.data;

import com.google.common.base.MoreObjects;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Helper class to round a number to a given decimal digit, the counterpart of Truncated.
 */
public class Rounded {
    private final double numba;
    private final RoundingMode roundingMode;
    private final boolean currency;

    private Rounded(double numba, RoundingMode roundingMode, boolean currency) {
        this.numba = numba;
        this.roundingMode = roundingMode;
        this.currency = currency;
    }

    public static Rounded of(double numba) {
        return new Rounded(numba, RoundingMode.HALF_EVEN, false);
    }

    /**
     * Halves round away from zero: at two places 2.785 gives 2.79 and -2.785 gives -2.79.
     */
    public Rounded roundHalfUp() {
        return new Rounded(numba, RoundingMode.HALF_UP, currency);
    }

    /**
     * Shown as an amount of money: with at least two decimals.
     */
    public Rounded currency() {
        return new Rounded(numba, roundingMode, true);
    }

    public String asString(int decimalPlace) {
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(decimalPlace);
        df.setMinimumFractionDigits(currency ? Math.min(2, decimalPlace) : 0);
        df.setRoundingMode(roundingMode);
        // The decimal value the double stands for is rounded, not its binary approximation.
        return df.format(BigDecimal.valueOf(numba));
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(Rounded.class)
                          .add("number", numba)
                          .add("roundingMode", roundingMode)
                          .add("currency", currency)
                          .toString();
    }
}
