package com.rentazo.fa.view.common.ui.xtable;

import javax.swing.SwingConstants;

/**
 * Renditors for the columns the FX tables share. Each call gives a new renditor, since one keeps
 * the state of the cell it last drew.
 */
public final class RenditorFactory {
    /**
     * Where the decimal point of a rate sits, as a fraction of the cell width.
     */
    private static final float RATE_POINT_LOCATION = 0.5f;

    private RenditorFactory() {
    }

    /**
     * Amounts, already formatted for their currency, right-aligned.
     */
    public static XTableRenditor getAmountRenditor() {
        return new XTableRenditor(SwingConstants.RIGHT);
    }

    /**
     * Rates: with alignOnPoint their decimal points line up down the column, else right-aligned.
     */
    public static XTableRenditor getRateRenditor(boolean alignOnPoint) {
        if (alignOnPoint)
            return new AlignCharRenditor(RATE_POINT_LOCATION, '.');
        return new XTableRenditor(SwingConstants.RIGHT);
    }

    /**
     * Times, centred.
     */
    public static XTableRenditor getTimeRenditor() {
        return new XTableRenditor(SwingConstants.CENTER);
    }
}
