/*
 * Maps incoming urgency text through OETargetUrgencyData into a display name and a wire value. It
 * stores the wire value with its case unchanged as the attribute value and shows the display name
 * from toString.
 */
package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.oe.OETargetUrgencyData;

public class UrgencyOEBAD extends StringRetainCaseOEBAD {
    String displayValue;
    String wireValue;

    public UrgencyOEBAD() {
        super(BasketConstants.URGENCY);
    }

    public UrgencyOEBAD(OEBasketAttributeDataID id) {
        super(id);
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public String getWireValue() {
        return wireValue;
    }

    @Override
    public String toString() {
        return displayValue;
    }

    @Override
    public void setValue(String value) {
        displayValue = OETargetUrgencyData.getDisplayNameFromString(value, false);
        wireValue = OETargetUrgencyData.getWireValueFromString(value, false);
        // Passing wireValue keeps getValue and getWireValue equal.
        super.setValue(wireValue);
    }
}
