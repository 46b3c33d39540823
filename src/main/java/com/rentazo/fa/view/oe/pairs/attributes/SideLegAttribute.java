/*
 * Holds a leg's side and normalizes every value set through setValue or setValueQuietly to BUY or
 * SELL. getOEField maps the side to trade type 1 for BUY or 2 for SELL. getSide casts the stored
 * value straight to Side, so it relies on values entering through these setters.
 */
package com.rentazo.fa.view.oe.pairs.attributes;

import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.PairsLeg.Side;

public class SideLegAttribute extends PairsLegAttribute {

	public static final String NAME = "Side";
	
    public SideLegAttribute(Integer ticketId, PairsLeg leg, Side side) {
        super(ticketId, leg, NAME);
        setSide(side);
    }

    public PairsLegAttribute getCopy() {
        // The copy is built with the current side, so it starts with the same side before copyTo
        // runs.
        SideLegAttribute copy = new SideLegAttribute(getTicketId(), getLeg(), (Side)getValue());
        return super.copyTo(copy);
    }

    public Side getSide() {
        return (Side)getValue();
    }

    public void setSide(Side side) {
        setValue(side);
    }

    /**
     * Perform a more intelligent conversion of Object to Side.  Convert String type to
     * Side.  Also, make sure it is a supported Side value (i.e. not Sell Short).
     */
    public void setValue(Object value) {
        super.setValue(getSide(value));
    }
    
    public void setValueQuietly(Object value) {
        super.setValueQuietly(getSide(value));
    }

    /**
     * Converts null to BUY and returns a Side unchanged. A string is uppercased and compared with
     * each constant's toString, so lowercase input matches too. Anything else is logged and
     * becomes BUY.
     */
    private Side getSide(Object value) {
        if (value == null) return Side.BUY;

        if (value instanceof Side) return (Side)value;

        if (value.toString().toUpperCase().equals(Side.BUY.toString())) return Side.BUY;

        if (value.toString().toUpperCase().equals(Side.SELL.toString())) return Side.SELL;

        Log.err(this, "Unsupported side, returning BUY: " + value); //$NON-NLS-1$
        return Side.BUY;
    }

    public int getOETradeType() {
        // -1 is returned only for a side that is neither BUY nor SELL, and getOEField then sends
        // no field.
        if (getSide().equals(Side.BUY)) return 1;
        if (getSide().equals(Side.SELL)) return 2;
        return -1;
    }

    public OEField getOEField() {
        int oeTradeType = getOETradeType();
        if (oeTradeType != -1)
            return new OEFieldTradeType(oeTradeType);
        else
            return null;
    }

    public void invertSide() {
        // Goes through setValue, so the flipped side is stored like any other new value.
        Side newSide = getSide() == Side.BUY ? Side.SELL : Side.BUY;
        setValue(newSide);
    }
}
