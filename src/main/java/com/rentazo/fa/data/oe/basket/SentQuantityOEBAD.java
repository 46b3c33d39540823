package com.rentazo.fa.data.oe.basket;

/**
 * Quantity sent to market: the sizes of the entry's orders still working and the quantity of its
 * orders already done (COMPLETED_ORDERS_QUANTITY of its slice rows).
 */
public class SentQuantityOEBAD extends IntegerOEBAD {

    public SentQuantityOEBAD() {
        this(BasketConstants.SENT_QUANTITY);
    }

    public SentQuantityOEBAD(OEBasketAttributeDataID iD) {
        super(iD);
    }

    @Override
    public int getIntValue() {
        return (int) (sumAttributesAtLevel(BasketConstants.ORDER_SIZE, BasketEntry.EXECUTION_LEVEL)
                + sumAttributesAtLevel(BasketConstants.COMPLETED_ORDERS_QUANTITY, BasketEntry.SLICE_LEVEL));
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
