package com.rentazo.fa.data.oe.basket;

/**
 * Quantity filled. An order row reads its order's report; any other row (a summary or slice row)
 * adds its child rows' fills to the fills of its orders already done (COMPLETED_ORDERS_QUANTITY).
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
        if (findOEMessage() != null) {
            filled = BasketOrdersCollection.getMasterList().getExecutedAmount(parentBasketEntry.getID());
        } else {
            filled = (int) (sumAttributesAtLevel(getID(), parentBasketEntry.getLevel() + 1)
                    + getSiblingValue(BasketConstants.COMPLETED_ORDERS_QUANTITY));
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
