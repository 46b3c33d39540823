/*
 * Leg attribute with no behaviour of its own; getCopy makes a new instance from the ticket id, leg
 * and name and lets copyTo carry over the rest.
 */
package com.rentazo.fa.view.oe.pairs.attributes;

import com.rentazo.fa.view.oe.pairs.PairsLeg;

public class DefaultPairsLegAttribute extends PairsLegAttribute {
    public DefaultPairsLegAttribute(Integer ticketId, PairsLeg leg, String name) {
        super(ticketId, leg, name);
        
    }

    @Override
    public PairsLegAttribute getCopy() {
        DefaultPairsLegAttribute copy = new DefaultPairsLegAttribute(getTicketId(), getLeg(), getName());
        return copyTo(copy);
    }
}
