package com.rentazo.fa.data.tm.format;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.FieldPosition;

/**
 * A grouped decimal format whose decimals follow the order entry setting that hides them: two
 * decimals, or none while they are hidden. The setting applies to every instance at once.
 */
public class ConfigureDecimalFormat extends DecimalFormat {

    private static final long serialVersionUID = 1L;

    private static volatile boolean hideDecimal = false;

    public ConfigureDecimalFormat() {
        super("#,##0.00");
        setRoundingMode(RoundingMode.HALF_UP);
    }

    /**
     * @param hide true to show values without decimals
     */
    public static void setHideDecimalFormat(boolean hide) {
        hideDecimal = hide;
    }

    public static boolean isHideDecimalFormat() {
        return hideDecimal;
    }

    @Override
    public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
        applyDecimals();
        return super.format(number, toAppendTo, pos);
    }

    @Override
    public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
        applyDecimals();
        return super.format(number, toAppendTo, pos);
    }

    private void applyDecimals() {
        int digits = hideDecimal ? 0 : 2;
        if (getMaximumFractionDigits() != digits || getMinimumFractionDigits() != digits) {
            setMinimumFractionDigits(digits);
            setMaximumFractionDigits(digits);
        }
    }
}
