/*
 * Picks which market-data attribute gives a notional value price for a sell, buy or side-neutral
 * request, and swaps in an after-market attribute when the symbol's market is closed. Each price
 * getter first resolves an attribute ID and then reads it from SymbolData. A missing mid attribute
 * is built on demand, and other missing IDs fall back to attribute 116. Static lookups map stored
 * settings IDs, display strings or enum names back to a constant, and getList filters the
 * constants by whether a buy/sell selector exists.
 */
package com.rentazo.fa.view.oe.customTicket.cm;

import com.rentazo.fa.data.MidAD;
import com.rentazo.fa.data.NumberAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;

import java.util.ArrayList;
import java.util.List;

public enum NotionalValuePrice
{
    // market data attribute IDs: 116 last, 202 last+, 3851 mid, 121 prev close, 34 ask, 35 bid
    Last("1", 116, 116, 116, "Last"),
    LastPlus("2", 202, 202, 202, "Last+"),
    Mid("3", 3851, 3851, 3851, "Mid"),
    PClose("4", 121, 121, 121, "PClose"),
    /**
     * An after-market ID of -1 means there is no substitute, so the sell and buy IDs stay in use
     * even while the market is closed.
     */
    SellAsk_BuyBid("5", 34, 35, -1, "Sell/Ask, Buy/Bid"),
    SellAsk_BuyBid_LastPrePost("6", 34, 35, 116, "Sell/Ask, Buy/Bid, Last Pre/Post"),
    SellBid_BuyAsk("7", 35, 34, -1, "Sell/Bid, Buy/Ask"),
    SellBid_BuyAsk_LastPrePost("8", 35, 34, 116, "Sell/Bid, Buy/Ask, Last Pre/Post");

    private final String settingsID;
    private final String displayString;
    /**
     * True only for the first four constants, whose sell and buy IDs match, so one price serves
     * either side without knowing the order direction.
     */
    private final boolean allowUnknownBuySell;
    private final int sellPriceID;
    private final int buyPriceID;
    private final int afterMktPriceID;


    NotionalValuePrice(String settingsID, int sellPriceID, int buyPriceID, int afterMktPriceID, String display)
    {
        this.settingsID = settingsID;
        this.displayString = display;
        this.allowUnknownBuySell = sellPriceID == buyPriceID;

        this.sellPriceID = sellPriceID;
        this.buyPriceID = buyPriceID;
        this.afterMktPriceID = afterMktPriceID;
    }

    public Double getSellPrice(SymbolData sd)
    {
        int id = getSellPriceAttributeID(sd);
        return getPricePrivate(sd, id);
    }

    public Double getBuyPrice(SymbolData sd)
    {
        int id = getBuyPriceAttributeID(sd);
        return getPricePrivate(sd, id);
    }

    public Double getPrice(SymbolData sd)
    {
        int id = getPriceAttributeID(sd);
        return getPricePrivate(sd, id);
    }

    /**
     * An existing numeric attribute wins. A missing 3851 is built as a MidAD, and any other
     * missing ID falls back to 116. An attribute that exists but is not a NumberAD gives null with
     * no fallback.
     */
    private Double getPricePrivate(SymbolData sd, int id)
    {
        SymbolAttributeData attr = sd.getAttribute(id);
        if(attr instanceof NumberAD)
        {
            return ((NumberAD)attr).getDoubleValue();
        }
        else if(attr == null && id == 3851)
        {
            //try to make one
            MidAD midAttr = new MidAD(3851);
            // Storing the new attribute in sd lets later lookups of 3851 find it instead of
            // building another.
            sd.putAttribute(midAttr);
            return midAttr.getDoubleValue();
        }
        else if (attr == null)
        {
            //fallback to last
            attr = sd.getAttribute(116);
            if(attr instanceof NumberAD)
            {
                return ((NumberAD)attr).getDoubleValue();
            }
        }
        return null;
    }

    /**
     * For example, SellAsk_BuyBid_LastPrePost with the market closed returns 116 instead of 34,
     * while SellAsk_BuyBid keeps 34 because its after-market ID is -1.
     */
    private int getSellPriceAttributeID(SymbolData sd)
    {
        int id = sellPriceID;
        if (!sd.isMarketOpen())
        {
            if (afterMktPriceID != -1)
            {
                id = afterMktPriceID;
            }
        }
        return id;
    }

    private int getBuyPriceAttributeID(SymbolData sd)
    {
        int id = buyPriceID;
        if(!sd.isMarketOpen())
        {
            if(afterMktPriceID != -1)
            {
                id = afterMktPriceID;
            }
        }
        return id;
    }

    /**
     * When the sides differ, the side is unknown, so 116 is used. SellBid_BuyAsk gives 116 whether
     * open or closed, and Mid gives 3851 in both cases.
     */
    private int getPriceAttributeID(SymbolData sd)
    {
        int id = -1;
        //if buy/sell differ, only give back last
        if (sellPriceID != buyPriceID)
        {
            id = 116;
        }
        else
        {
            id = buyPriceID;
        }

        if(!sd.isMarketOpen())
        {
            if(afterMktPriceID != -1)
            {
                id = afterMktPriceID;
            }
        }
        return id;
    }

    /**
     * Without a selector only Last, LastPlus, Mid and PClose are returned, in declaration order.
     */
    public static List<NotionalValuePrice> getList(boolean hasBuySellSelector)
    {
        ArrayList<NotionalValuePrice> list = new ArrayList<NotionalValuePrice>();

        NotionalValuePrice[] all = NotionalValuePrice.values();
        for (NotionalValuePrice item : all)
        {
            if(hasBuySellSelector || item.allowUnknownBuySell)
            {
                list.add(item);
            }
        }
        return list;
    }

    public String getSettingsID()
    {
        return settingsID;
    }

    public String getDisplayString()
    {
        return displayString;
    }

    /**
     * Settings ID and display string are compared ignoring case, and then the exact enum name is
     * tried. So "3", "mid" and "Mid" all give Mid, while null or an unmatched value gives null.
     */
    public static NotionalValuePrice lookup(String value)
    {
        NotionalValuePrice notional = null;
        if (value != null)
        {
            notional = lookupSettingsID(value);

            if (notional == null)
            {
                //not found, try again by display string
                notional = lookupDisplayString(value);
            }

            if (notional == null)
            {
                //try again by enum name itself
                try
                {
                    // valueOf throws for unknown names; the catch turns that into a null result.
                    notional = NotionalValuePrice.valueOf(value);
                }
                catch (Throwable t)
                {
                    //do nothing...value is not valid name
                }
            }
        }
        return notional;
    }


    private static NotionalValuePrice lookupDisplayString(String displayString)
    {
       NotionalValuePrice notional = null;
        if(displayString != null)
        {
            // look thru all types
            NotionalValuePrice[] all = NotionalValuePrice.values();
            for(NotionalValuePrice item: all)
            {
                // The first matching constant is returned, scanning in declaration order.
                if(displayString.equalsIgnoreCase(item.getDisplayString()))
                {
                    //found a match
                    notional = item;
                    break;
                }
            }
        }

        return notional;
    }

    private static NotionalValuePrice lookupSettingsID(String settingID)
    {
        NotionalValuePrice notional = null;
        if(settingID != null)
        {
            // look thru all types
            NotionalValuePrice[] all = NotionalValuePrice.values();
            for(NotionalValuePrice item: all)
            {
                if(settingID.equalsIgnoreCase(item.getSettingsID()))
                {
                    //found a match
                    notional = item;
                    break;
                }
            }
        }

        return notional;
    }

    @Override
    public String toString()
    {
        // Returns the label rather than the enum name, which is why lookup also accepts display
        // strings.
        return this.displayString;
    }
}
