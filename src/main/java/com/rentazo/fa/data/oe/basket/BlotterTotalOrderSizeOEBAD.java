package com.rentazo.fa.data.oe.basket;

/**
 * Total order size of a new-basket row: the row's order size times the basket's size multiplier,
 * rounded to whole shares.
 */
public class BlotterTotalOrderSizeOEBAD extends IntegerOEBAD {
    /**
     * Decimal places of the size multiplier.
     */
    public static final int MULTIPLIER_PRECISION = 2;

    protected double multiplier = 1.0;

    public BlotterTotalOrderSizeOEBAD() {
        this(BasketConstants.BLOTTER_TOTAL_ORDER_SIZE);
    }

    public BlotterTotalOrderSizeOEBAD(OEBasketAttributeDataID iD) {
        super(iD);
    }

    /**
     * Stores the multiplier (rounded to MULTIPLIER_PRECISION places) and recalculates the total.
     */
    public int calcTotalOrderSizeRenderer(double newMultiplier) {
        double scale = Math.pow(10, MULTIPLIER_PRECISION);
        multiplier = Math.round(newMultiplier * scale) / scale;
        return calcTotalOrderSize();
    }

    /**
     * Returns the total, calculating it first when none has been stored.
     */
    public int calcTotalOrderSizeIfNeeded() {
        int total;
        if (value == null) {
            total = calcTotalOrderSize();
        } else {
            total = value.intValue();
        }
        return total;
    }

    protected int calcTotalOrderSize() {
        int orderSize = (int) Math.abs(getSiblingValue(BasketConstants.BLOTTER_ORDER_SIZE));
        int total = (int) Math.round(orderSize * multiplier);
        setIntValue(total);
        return total;
    }

    public double getMultiplier() {
        return multiplier;
    }
}
