/*
 * Derives a percentage gap between entry price and last price from sibling attributes of the same
 * basket row, and applies it to limit orders only. The sign depends on side, so a buy limit above
 * the last price and a sell limit below it both come out positive. The value is recomputed on
 * every read and nothing is stored.
 */
package com.rentazo.fa.data.oe.basket;

import com.rentazo.util.Util;

public class BPSDifferenceOEBAD extends PercentOEBAD {

    public BPSDifferenceOEBAD() {
        super();
    }

    public BPSDifferenceOEBAD(OEBasketAttributeDataID type) {
        super(type);
    }

    public double getDoubleValue() {
        double returnValue = 0d;
        // see if this is a buy or sell
        boolean isBuyOrder = true;
        // Side codes 1, 2 and 16 count as buy and 4, 8, 32 and 64 as sell. Any other code takes
        // the default branch and stays a buy.
        int orderSide = (int) getSiblingValue(BasketConstants.ORDER_SIDE);
        switch (orderSide) {
            case 1:
            case 2:
            case 16:
                isBuyOrder = true;
                break;
            case 4:
            case 8:
            case 32:
            case 64:
                isBuyOrder = false;
                break;
            default:
                break;
        }
        // only applicable for limit orders, so find the order type
        OrderTypeOEBAD orderTypeAD = (OrderTypeOEBAD) findSiblingAttribute(BasketConstants.ORDER_TYPE);
        if (orderTypeAD != null) {
            String orderType = (String) orderTypeAD.getValue();
            // For any order type other than "LMT", or with no order-type sibling, the result stays
            // 0.
            if ("LMT".equals(orderType)) {
                double lastPrice = getSiblingValue(BasketConstants.LAST_PRICE);
                double entryPrice = getSiblingValue(BasketConstants.ENTRY_PRICE);
                if (isBuyOrder) {
                    // For example, a buy with entry 100 and last 99 gives 100 * (1 / 100) = 1.0,
                    // and the same prices as a sell give -1.0.
                    returnValue = 100 * ((entryPrice - lastPrice) / entryPrice);
                } else {
                    returnValue = 100 * ((lastPrice - entryPrice) / entryPrice);
                }
            }
        }
        // avoid infinity
        if (!Double.isInfinite(returnValue)) {
            returnValue = Util.round(returnValue, 4); // round to 4 decimal places
        }
        return returnValue;
    }

    public Object getValue() {
        // Returns the freshly computed double, boxed, so the value always reflects the current
        // sibling prices.
        return getDoubleValue();
    }


}
