/*
 * A string attribute that keeps text as given, with no upper-casing.
 */
package com.rentazo.fa.data.oe.basket;

public class TargetOEBAD extends StringOEBAD {
    public TargetOEBAD() {
        super();
    }

    public TargetOEBAD(OEBasketAttributeDataID iD) {
        super(iD);
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }
}
