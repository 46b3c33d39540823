/*
 * Makes StrictRoundDecimalFormat instances with zero to three decimals unless set otherwise.
 */
package com.rentazo.fa.data.tm.field.format;

import com.rentazo.fa.data.StrictRoundDecimalFormat;

import java.text.Format;

/**
 * Loads a {@link StrictRoundDecimalFormat}, grouped, with the set range of decimals.
 */
public class StrictRoundDecimalFormatLoader extends FormatLoader {

    private int minimumFractionDigits = 0;
    private int maximumFractionDigits = 3;

    /**
     * These setters override FormatLoader's, so the bounds are kept here and applied in
     * createFormat; each calls reset so the next getFormat builds anew.
     */
    public void setMinimumFractionDigits(int minimumFractionDigits) {
        this.minimumFractionDigits = minimumFractionDigits;
        reset();
    }

    public void setMaximumFractionDigits(int maximumFractionDigits) {
        this.maximumFractionDigits = maximumFractionDigits;
        reset();
    }

    @Override
    protected Format createFormat() {
        StrictRoundDecimalFormat format = new StrictRoundDecimalFormat();
        format.setMinimumFractionDigits(minimumFractionDigits);
        // The maximum is raised to the minimum so the range stays valid: minimum 4 and maximum 3
        // give exactly four decimals.
        format.setMaximumFractionDigits(Math.max(minimumFractionDigits, maximumFractionDigits));
        return format;
    }
}
