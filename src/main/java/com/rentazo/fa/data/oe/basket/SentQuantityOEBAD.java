package com.rentazo.fa.data.oe.basket;

/**
 * Quantity sent to market: the sizes of the orders placed for the entry's final children, or the
 * number stored on the entry itself.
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
        int sent;
        if (value != null) {
            sent = value.intValue();
        } else {
            sent = (int) sumFinalChildren(BasketConstants.ORDER_SIZE);
        }
        return sent;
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
