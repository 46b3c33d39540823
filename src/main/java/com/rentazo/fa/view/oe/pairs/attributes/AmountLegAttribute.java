/*
 * A double leg attribute fixed at two decimal places with a preferred column width of 100; getCopy
 * rebuilds it from ticket id, leg and name, then copyTo carries over the rest.
 */
package com.rentazo.fa.view.oe.pairs.attributes;

import com.rentazo.fa.view.oe.pairs.PairsLeg;

public class AmountLegAttribute extends DoubleLegAttribute {

    public AmountLegAttribute(Integer ticketId, PairsLeg leg, String name) {
        super(ticketId, leg, name);
        setDecimalPlaces(2);
    }

    @Override
    public PairsLegAttribute getCopy() {
        AmountLegAttribute copy = new AmountLegAttribute(getTicketId(), getLeg(), getName());
        return super.copyTo(copy);
    }

    @Override
    public int getPreferredColumnWidth() {
        return 100;
    }
}
