package com.rentazo.fa.data.oe.basket;

/**
 * Order size of a blotter row. Sizes are kept positive; the order side carries the direction.
 */
public class BlotterOrderSizeOEBAD extends IntegerOEBAD {

    public BlotterOrderSizeOEBAD() {
        this(BasketConstants.BLOTTER_ORDER_SIZE);
    }

    public BlotterOrderSizeOEBAD(OEBasketAttributeDataID iD) {
        super(iD);
    }

    @Override
    public void setIntValue(int intValue) {
        super.setIntValue(Math.abs(intValue));
    }
}
