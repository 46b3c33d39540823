/*
 * A leg attribute rendered as a checkbox whose checked and unchecked states map to the two given
 * strings; getCopy rebuilds it from those strings and copyTo carries them over as well.
 */
package com.rentazo.fa.view.oe.pairs.attributes;

import com.rentazo.fa.view.common.ui.xtable.CheckboxRenditor;
import com.rentazo.fa.view.oe.pairs.PairsLeg;

public class BooleanLegAttribute extends PairsLegAttribute {
    /**
     * Static, so each construction replaces this shared reference; each instance still registers
     * the renditor it just built.
     */
    private static CheckboxRenditor renditor;

    String trueValue, falseValue;
    protected boolean useSpinner = true;

    protected boolean allowBlank = false;

    public BooleanLegAttribute(Integer ticketId, PairsLeg leg, String name, String trueValue, String falseValue) {
        super(ticketId, leg, name);

        this.trueValue = trueValue;
        this.falseValue = falseValue;

        renditor = new CheckboxRenditor(trueValue, falseValue, false);
        //Set the Renditor to be the one for boolean.  For editors, the component is separate from the renditor
        setRenditor(renditor);
    }

    @Override
    public PairsLegAttribute getCopy() {
        BooleanLegAttribute copy = new BooleanLegAttribute(getTicketId(), getLeg(), getName(), trueValue, falseValue);
        return copyTo(copy);
    }

    protected BooleanLegAttribute copyTo(BooleanLegAttribute copy) {
        super.copyTo(copy);
        // Copied even though the constructor already sets them, so copyTo onto an existing
        // instance also transfers them.
        copy.trueValue = this.trueValue;
        copy.falseValue = this.falseValue;
        return copy;
    }

    @Override
    public void validate() throws IllegalStateException {
        super.validate();
    }
}
