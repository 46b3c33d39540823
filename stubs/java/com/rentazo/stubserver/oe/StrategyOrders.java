/*
 * Part of the stand-in for the order-entry server (see OrderServer): orders to an algo strategy
 * that carry their limit as a strategy parameter rather than as the order's price, such as the
 * pairs ticket's spread orders, or in a field of their destination's extra information, such as
 * the legacy pairs and multi-leg spread orders.
 */
package com.rentazo.stubserver.oe;

import java.util.List;

/**
 * Reads the strategy parameters of an order (1097, "name~tag=value" each). A pairs order is sent
 * as a market order with its legs inside (672) and its spread limit as a parameter; the server
 * fills it at that limit, as it fills a limit order at its limit.
 */
final class StrategyOrders
{
    private static final int STRATEGY_PARAMETER = 1097;

    private StrategyOrders()
    {
    }

    /**
     * @return the value of the order's strategy parameter whose name ends in "Limit", else the
     *         value of its destination's spread limit field (see DestinationExtraInfo), or null
     *         when it has neither
     */
    static Double limit(WireMessage order)
    {
        // a strategy parameter counts only for an order without a price (61); the destination's
        // limit field (a multi-leg spread's, whose price may be 0 or less) always
        for (byte[] data : order.has(61) ? List.<byte[]>of() : order.getAll(STRATEGY_PARAMETER))
        {
            String parameter = WireMessage.text(data);
            int tag = parameter.indexOf('~');
            int value = parameter.indexOf('=', tag + 1);
            if (tag > 0 && value > tag && parameter.substring(0, tag).endsWith("Limit"))
            {
                try
                {
                    return Double.valueOf(parameter.substring(value + 1).trim());
                }
                catch (NumberFormatException e)
                {
                    return null;
                }
            }
        }
        Integer field = DestinationExtraInfo.limitField(order.getString(42));
        if (field != null && order.has(field))
        {
            try
            {
                return Double.valueOf(order.getString(field).trim());
            }
            catch (NumberFormatException e)
            {
                return null;
            }
        }
        return null;
    }
}
