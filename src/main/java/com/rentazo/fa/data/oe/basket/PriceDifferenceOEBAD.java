/*
 * Computes, for limit orders only, the gap between entry and last price. The gap is signed by
 * side: buy sides take entry minus last, and sell sides take last minus entry. Any other order
 * type, or a missing order type attribute, yields 0.0.
 */
package com.rentazo.fa.data.oe.basket;

import com.rentazo.util.Util;

public class PriceDifferenceOEBAD extends DoubleOEBAD {

    public PriceDifferenceOEBAD() {
        super();
    }

    public PriceDifferenceOEBAD(OEBasketAttributeDataID iD) {
        super(iD);
    }

    public double getDoubleValue() {
        double returnValue = 0.0;

        boolean isBuy = true;

        int side = (int) getSiblingValue(BasketConstants.ORDER_SIDE);

        // Sides 1, 2 and 16 count as buy side; unknown sides default to buy
        switch (side) {
        case 1:
        case 2:
        case 16:
            isBuy = true;
            break;

        case 4:
        case 8:
        case 32:
        case 64:
            isBuy = false;
            break;
        }

        OrderTypeOEBAD orderTypeAD = (OrderTypeOEBAD) findSiblingAttribute(BasketConstants.ORDER_TYPE);

        if (orderTypeAD != null) {
            String orderType = (String) orderTypeAD.getValue();

            // The Last Price difference only applies for Order Types of Limit
            // ONLY.
            if ("LMT".equals(orderType)) {
                double lastPrice = getSiblingValue(BasketConstants.LAST_PRICE);
                double entryPrice = getSiblingValue(BasketConstants.ENTRY_PRICE);

                if (isBuy) {
                    // Example: entry 10.50 and last 10.25 give 0.25 for a buy and -0.25 for a
                    // sell.
                    returnValue = (entryPrice - lastPrice);
                } else {
                    returnValue = (lastPrice - entryPrice);
                }
            }
        }

        return (Util.round(returnValue, 4));
    }

    public Object getValue() {
        // Returns a boxed Double, never null, even when no order type is set.
        return getDoubleValue();
    }

}
