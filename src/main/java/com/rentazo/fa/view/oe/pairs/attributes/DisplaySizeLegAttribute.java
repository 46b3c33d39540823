/*
 * Size leg attribute that adds one flag, useOEPrefInitialValue, which starts true; getCopy sets
 * that flag on the new instance before copyTo transfers the inherited state.
 */
package com.rentazo.fa.view.oe.pairs.attributes;

import com.rentazo.fa.view.oe.pairs.PairsLeg;

public class DisplaySizeLegAttribute extends SizeLegAttribute {
    boolean useOEPrefInitialValue = true;

    public DisplaySizeLegAttribute(Integer ticketId, PairsLeg leg, String name) {
        super(ticketId, leg, name);
    }

	@Override
    public PairsLegAttribute getCopy() {
        DisplaySizeLegAttribute copy = new DisplaySizeLegAttribute(getTicketId(), getLeg(), getName());
        copy.setUseOEPrefInitialValue(isUseOEPrefInitialValue());
        return super.copyTo(copy);
    }

	public boolean isUseOEPrefInitialValue() {
    	return useOEPrefInitialValue;
    }

	public void setUseOEPrefInitialValue(boolean useOEPrefInitialValue) {
    	this.useOEPrefInitialValue = useOEPrefInitialValue;
    }

	/**
	 * Chainable form of setUseOEPrefInitialValue that returns this, so the flag can be set where
	 * the attribute is built.
	 */
	public DisplaySizeLegAttribute useOEPrefInitialValue(boolean useOEPrefInitialValue) {
		this.useOEPrefInitialValue = useOEPrefInitialValue;
		return this;
	}
}
