/*
 * Part of the stand-in for the order-entry server (see OrderServer): orders to an algo strategy
 * that carry their limit as a strategy parameter rather than as the order's price, such as the
 * pairs ticket's spread orders, or in a field of their destination's extra information, such as
 * the legacy pairs and multi-leg spread orders; and the order data of multi-leg orders, which is
 * sent leg by leg.
 */
package com.rentazo.stubserver.oe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.rentazo.stubserver.md.SymbolPrices;

/**
 * Reads the strategy parameters of an order (1097, "name~tag=value" each). A pairs order is sent
 * as a market order with its legs inside (672) and its spread limit as a parameter; the server
 * fills it at that limit, as it fills a limit order at its limit.
 */
final class StrategyOrders
{
    private static final int STRATEGY_PARAMETER = 1097;
    /** the message type (681) of the multi-leg spread (MLS) orders, whose legs are MLS child orders */
    static final int MLS = 131072;
    /** the message types (681) of the multi-leg orders: option spreads, pairs, multi-leg spreads */
    private static final int MULTI_LEG_TYPES = 2 | 512 | MLS;
    /** what joins an order's id and a leg number into the id of the leg */
    private static final String LEG = "-L";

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

    /** @return the legs (672) of a multi-leg order, none for other orders */
    static List<WireMessage> legs(WireMessage order)
    {
        List<WireMessage> legs = new ArrayList<>();
        if ((order.getInt(681, 0) & MULTI_LEG_TYPES) != 0)
        {
            for (byte[] data : order.getAll(672))
            {
                legs.add(WireMessage.parse(data, 0, data.length));
            }
        }
        return legs;
    }

    /**
     * A leg of a multi-leg order as an order of its own (see legReports), filled with the leg's
     * part of the quantity at the leg's own price: the middle of its quote now, or, for a symbol
     * without a quote, the order's price.
     */
    static OrderBook.Order fillLeg(OrderBook.Order order, WireMessage leg, int quantity, SymbolPrices prices)
    {
        WireMessage fields = new WireMessage(23).addAll(order.fields).putAll(leg);
        OrderBook.Order part = new OrderBook.Order(legId(order, leg), order.user, order.account, fields);
        Map<String, Object> quote = prices == null ? null : prices.quote(leg.getString(19));
        double price = quote == null ? order.price() : ((Double) quote.get("Bid") + (Double) quote.get("Ask")) / 2;
        part.quantity = share(leg, quantity, order.quantity);
        part.filled = part.quantity;
        part.filledValue = part.quantity * price;
        return part;
    }

    private static String legId(OrderBook.Order order, WireMessage leg)
    {
        return order.id + LEG + leg.getInt(682, 0);
    }

    /** @return the leg's part of a quantity of the order: the leg's quantity to the order's */
    private static int share(WireMessage leg, int quantity, int orderQuantity)
    {
        double whole = Math.max(1, orderQuantity);
        return (int) Math.round(quantity * (leg.getInt(22, (int) whole) / whole));
    }

    /**
     * The order data of a multi-leg order (its legs inside, 672) as the client reads it: a message
     * a leg, each its own order (684 names the order, 682 the leg, 678 the number of legs; its id,
     * 17 and 253, is the order's joined with the leg number) with the leg's fields on top of the
     * order's. The quantities are the order's in the proportion of the leg's to the order's, and
     * once the order filled, the prices are the leg's own (see fillLeg). Other orders' data is
     * returned as it is.
     */
    static List<WireMessage> legReports(OrderBook.Order order, List<WireMessage> reports)
    {
        List<WireMessage> legs = legs(order.fields);
        if (legs.isEmpty())
        {
            return reports;
        }
        List<WireMessage> split = new ArrayList<>();
        for (WireMessage report : reports)
        {
            for (int i = 0; i < legs.size(); i++)
            {
                WireMessage leg = legs.get(i);
                WireMessage legReport = new WireMessage(16).addAll(report).putAll(leg);
                String legId = legId(order, leg);
                legReport.setString(17, legId).setString(253, legId).setString(684, order.id).setInt(678, legs.size());
                for (int id : new int[] { 37, 21, 38, 438, 35, 36 })
                {
                    if (report.has(id))
                    {
                        legReport.setInt(id, share(leg, report.getInt(id, 0), report.getInt(22, 1)));
                    }
                }
                if (i < order.legs.size())
                {
                    double price = order.legs.get(i).averagePrice();
                    legReport.setDouble(68, price).setDouble(24601, price);
                    if (report.has(62))
                    {
                        legReport.setDouble(62, price);
                    }
                }
                split.add(legReport);
            }
        }
        return split;
    }

    /** @return the id of the order whose leg has the id given, or null when it is no leg's */
    static String orderOfLeg(String legId)
    {
        int at = legId == null ? -1 : legId.lastIndexOf(LEG);
        return at < 0 ? null : legId.substring(0, at);
    }
}
