/*
 * Models one option leg of a multi-leg strategy, adding call/put type, expiration, strike and
 * position text to the common leg state. The expiration and strike setters also refresh their
 * cached display strings, so the getters and toString return text that matches the stored values.
 * calculateProfit turns the leg's side, type, strike, quantity and quoted premium into a profit at
 * a given underlying price.
 */
package com.rentazo.fa.view.oe.options.strategy;

import com.rentazo.fa.data.oc.OptionData;

import java.util.GregorianCalendar;

/**
 * Class representing an option leg on an option strategy multi-leg
 */

public class OptionStrategyOptionLeg extends OptionStrategyLeg
{
    private String callPut;
    private GregorianCalendar expireDateCalendar;
    private String expireDateDisplayString;
    private Double strikePrice;
    private String strikePriceString;
    private String position = "";

    public OptionStrategyOptionLeg()
    {
        super();
        // A new option leg starts with a ratio of one.
        ratio = 1;
    }

    /**
     * Construct a properly initialized Leg using the passed Leg as a
     * source for leg info.
     *
     * @param srcLeg source OptionStrategyLeg to use to initialize this Leg
     */
    public OptionStrategyOptionLeg(OptionStrategyOptionLeg srcLeg)
    {
        super(srcLeg);
        // A null source leaves every option field at its default, with position still the empty
        // string from its initializer.
        if (srcLeg == null)
        {
            return;
        }

        callPut = srcLeg.callPut;
        // The calendar reference is shared, not cloned, so both legs see any change made to that
        // calendar object.
        expireDateCalendar = srcLeg.expireDateCalendar;
        expireDateDisplayString = srcLeg.expireDateDisplayString;
        strikePrice = srcLeg.strikePrice;
        strikePriceString = srcLeg.strikePriceString;
        position = srcLeg.position;
    }

    /**
     * Calculate the profit of this leg at the given underlying price.
     *
     * @param stock_price price of the underlying
     * @param whichQty 0 for current size, otherwise new size
     * @return the profit, or 0 if the leg is incomplete
     * @throws NumberFormatException
     * @throws IllegalArgumentException if side or callPut is invalid
     */
    public double calculateProfit(double stock_price, int whichQty) throws NumberFormatException, IllegalArgumentException
    {
        // An incomplete leg returns zero instead of throwing; bid and ask are read below, but only
        // their strings are checked here.
        if ((side == null) || (callPut == null) || (strikePrice == null) || (bidString == null) || (askString == null))
        {
            return 0.0;
        }
        double bidask = 0.0;
        double profit = 0.0;
        // current qty or new qty
        int qty = (whichQty == 0) ? this.getSize() : this.getNewQty();
        // Each contract covers 100 shares, so a size of 2 gives 200 shares.
        double shares = (qty * 100.0);
        double cost = shares;
        double strike = strikePrice.doubleValue();
        // Unsigned distance from the strike times shares; the branches below decide whether it
        // counts as a gain or a loss. For example, strike 50 at price 55 with 200 shares gives
        // 1000.
        double proceeds = Math.abs(stock_price - strike) * shares;

        // The premium per share is chosen by side, and an unknown side throws before the call/put
        // type is examined.
        if (side.equals("BUY"))
        {
            bidask = bid;
            cost = cost * bidask;
        }
        else if (side.equals("SELL"))
        {
            bidask = ask;
            cost = cost * bidask;
        }
        else
        {
            throw new IllegalArgumentException("Invalid side, expecting BUY or SELL");
        }

        // A bought put gains the distance below the strike less its cost; at or above the strike
        // only the cost is lost.
        if (side.equals("BUY") && callPut.equals("PUT"))
        {
            // what is the profit on the put if the price of the
            // underlying is stock_price
            if (stock_price <= strike)
                profit = proceeds - cost;
            else
                profit = -(cost);
        }
        else if (side.equals("SELL") && callPut.equals("PUT"))
        {
            if (stock_price < strike)
                profit = -(proceeds) + cost;
            else
                profit = cost;
        }
        else if (side.equals("BUY") && callPut.equals("CALL"))
        {
            // Worked BUY CALL case: 200 shares, strike 50, premium 1.5 give a cost of 300, so
            // price 55 yields 1000 - 300 = 700 and price 45 yields -300. At the strike proceeds
            // are zero, so the < versus <= choice in each branch gives the same result.
            if (stock_price < strike)
                profit = -(cost);
            else
                profit = (proceeds - cost);
        }
        else if (side.equals("SELL") && callPut.equals("CALL"))
        {
            if (stock_price <= strike)
                profit = (cost);
            else
                profit = -(proceeds) + cost;
        }
        else
        {
            throw new IllegalArgumentException("Invalid type (callPut), expecting CALL or PUT");
        }

        return profit;
    }

    public String toString()
    {
        // Null fields print as the word null because they are concatenated directly.
        StringBuffer sbuf = new StringBuffer();
        sbuf.append(super.toString());
        sbuf.append(" " + callPut);
        sbuf.append(" " + expireDateDisplayString);
        sbuf.append(" " + strikePriceString);
        sbuf.append(" " + position);

        return sbuf.toString();
    }

    public String getCallPut()
    {
        return callPut;
    }

    public void setCallPut(String callPut)
    {
        this.callPut = callPut;
    }

    public void setExpireDate(GregorianCalendar calendar)
    {
        expireDateCalendar = calendar;
        expireDateDisplayString = OptionData.getExpireDateDisplayString(expireDateCalendar);
    }

    public void setExpireDate(String expDate)
    {
        // The text is parsed into a calendar first, and the display string is always derived from
        // that calendar.
        expireDateCalendar = OptionData.toExpireDateCalendar(expDate);
        expireDateDisplayString = OptionData.getExpireDateDisplayString(expireDateCalendar);
    }

    public String getExpireDateDisplay()
    {
        return expireDateDisplayString;
    }

    public String getExpireMonthOEString()
    {
        return OptionData.getExpireMonthOEString(expireDateCalendar);
    }

    public String getExpireDayOEString()
    {
        return OptionData.getExpireDayOEString(expireDateCalendar);
    }

    public String getPosition()
    {
        return position;
    }

    public void setPosition(String position)
    {
        this.position = position;
    }

    public Double getStrikePrice()
    {
        return strikePrice;
    }

    public void setStrikePrice(Double strikePrice)
    {
        if (strikePrice != null)
        {
            // Keeps the formatted string in step with the value, so getStrikePriceString reflects
            // the last setter call.
            strikePriceString = OptionStrategyUtils.formatPrice(strikePrice);
        }
        else
        {
            strikePriceString = null;
        }

        this.strikePrice = strikePrice;
    }

    public String getStrikePriceString()
    {
        return strikePriceString;
    }


}
