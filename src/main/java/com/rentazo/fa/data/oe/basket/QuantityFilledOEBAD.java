package com.rentazo.fa.data.oe.basket;

/**
 * Quantity filled. An entry without a number of its own (a blotter or slice row) reports the
 * fills of its final children.
 */
public class QuantityFilledOEBAD extends IntegerOEBAD {

    public QuantityFilledOEBAD() {
        this(BasketConstants.FILLED_QUANTITY);
    }

    public QuantityFilledOEBAD(OEBasketAttributeDataID iD) {
        super(iD);
    }

    @Override
    public int getIntValue() {
        int filled;
        if (value != null) {
            filled = value.intValue();
        } else {
            filled = (int) sumFinalChildren(getID());
        }
        return filled;
    }

    @Override
    public double getDoubleValue() {
        return getIntValue();
    }

    @Override
    public Object getValue() {
        return Integer.valueOf(getIntValue());
    }

    @Override
    public String toString() {
        return Integer.toString(getIntValue());
    }
}
