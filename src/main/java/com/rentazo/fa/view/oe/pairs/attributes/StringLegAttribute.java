/*
 * Text-valued leg attribute whose copy is a new StringLegAttribute with the same ticket, leg and
 * name, filled by the inherited copy logic.
 */
package com.rentazo.fa.view.oe.pairs.attributes;

import com.rentazo.fa.view.oe.pairs.PairsLeg;

public class StringLegAttribute extends PairsLegAttribute
{
    
    public StringLegAttribute(Integer ticketId, PairsLeg leg, String name)
    {
        super(ticketId, leg, name);
    }

    @Override
    public PairsLegAttribute getCopy()
    {
        StringLegAttribute copy = new StringLegAttribute(this.getTicketId(), this.getLeg(), this.getName());
        return this.copyTo(copy);
    }

    /**
     * Delegates to the parent's copyTo and returns the same object it was given.
     */
    protected IntegerLegAttribute copyTo(IntegerLegAttribute copy)
    {
        super.copyTo(copy);
        return copy;
    }
}
