package com.rentazo.fa.view.oe.pairs.attributes;

import com.rentazo.fa.view.common.ui.xtable.DoubleRenditor;
import com.rentazo.fa.view.oe.pairs.PairsLeg;

/**
 * A price attribute shown as a ratio, with its own renditor and four decimal places.
 */

public class RatioLegAttribute extends PriceLegAttribute {

    private static final DoubleRenditor renditor;

    static {
        renditor = new DoubleRenditor();
    }

    public RatioLegAttribute(Integer ticketId, PairsLeg leg, String name) {
        super(ticketId, leg, name);
        setDecimalPlaces(4);
        // default is 2, set to 4 to be different from Price
        setRenditor(renditor);
        renditor.setDecimalPlaces(4);
    }

    /**
     * Only the ratio renditor's decimal places are changed.
     */
    public void setDecimalPlaces(int decimalPlaces) {
        // This overrides the Price version and also runs from the PriceLegAttribute constructor.
        // Only this class's shared renditor changes; the inherited decimalPlaces field keeps its
        // value.
        renditor.setDecimalPlaces(decimalPlaces);
    }

}
