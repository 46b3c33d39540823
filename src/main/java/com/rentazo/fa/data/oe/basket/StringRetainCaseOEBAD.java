/*
 * A string attribute whose setValue(String) stores the text exactly as given, null included, with
 * no upper-casing.
 */
package com.rentazo.fa.data.oe.basket;

public class StringRetainCaseOEBAD extends StringOEBAD {
    public StringRetainCaseOEBAD() {
        super();
    }

    public StringRetainCaseOEBAD(OEBasketAttributeDataID iD) {
        super(iD);
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }
}
