package com.rentazo.fa.data.oe.basket;

/**
 * Leaves quantity of an execution row, read from the order message. A row that has not been sent
 * yet (no message) reports its child rows' leaves.
 */
public class LeavesQuantityOEBAD extends OEFieldDoubleOEBAD {

    public LeavesQuantityOEBAD() {
        this(BasketConstants.LEAVES_QUANTITY);
    }

    public LeavesQuantityOEBAD(OEBasketAttributeDataID iD) {
        super(iD);
    }

    @Override
    public double getDoubleValue() {
        double leaves;
        if (findOEMessage() != null) {
            leaves = super.getDoubleValue();
        } else {
            leaves = sumFinalChildren(getID());
        }
        return leaves;
    }

    public int getIntValue() {
        return (int) getDoubleValue();
    }
}
