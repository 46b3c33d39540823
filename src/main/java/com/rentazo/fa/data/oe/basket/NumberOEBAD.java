package com.rentazo.fa.data.oe.basket;

/**
 * Base of the numeric basket attributes. Their numbers are summed up the basket tree through
 * BasketNumberIdentifier.
 */
public abstract class NumberOEBAD extends OEBasketAttributeData implements BasketNumberIdentifier {

    public NumberOEBAD() {
    }

    public NumberOEBAD(OEBasketAttributeDataID iD) {
        super(iD);
    }

    public abstract double getDoubleValue();
}
