/*
 * A strategy leg that holds stock instead of an option. The option-only getters return empty
 * strings or NaN and their setters ignore input, so shared table and order code shows blanks for
 * those properties. Profit and reference price use the ask for buys and the bid for sells.
 */
package com.rentazo.fa.view.oe.options.strategy;

import java.util.GregorianCalendar;

import net.infonode.util.Utils;

public class OptionStrategyEquityLeg extends OptionStrategyLeg
{
    public OptionStrategyEquityLeg()
    {
        // A new equity leg starts with a ratio of 100.
        this.ratio = 100;
    }

    public OptionStrategyEquityLeg(OptionStrategyEquityLeg leg)
    {
        super(leg);
    }


    // mode 0 uses the original size, any other mode the new quantity;
    // a buy is valued against the ask, a sell against the bid
    public double calculateProfit(double stockPrice, int mode)
            throws NumberFormatException, IllegalArgumentException
    {
        int qty = (mode == 0) ? getSize() : getNewQty();
        // For example, buying 100 with an ask of 10 at a stock price of 12 gives 200. Selling 100
        // with a bid of 10 at the same price gives -200.
        double profit = (stockPrice - ask) * qty;
        if (Utils.equals(side, "SELL"))
        {
            profit = (bid - stockPrice) * qty;
        }
        return profit;
    }

    public String toString()
    {
        StringBuffer sbuf = new StringBuffer();
        sbuf.append(super.toString());
        return sbuf.toString();
    }

    public int getTradeType()
    {
        // Any side other than BUY, including null, counts as type 2, so getSideAbbr only ever
        // returns B or S here.
        return (Utils.equals(side, "BUY")) ? 1 : 2;
    }

    //
    // option-only properties do not apply to an equity leg
    //

    public String getCallPut()
    {
        return "";
    }


    public void setCallPut(String callPut)
    {
    }


    public void setExpireDate(GregorianCalendar calendar)
    {
    }


    public void setExpireDate(String expireDate)
    {
    }


    public String getExpireDateDisplay()
    {
        return "";
    }


    public String getExpireMonthOEString()
    {
        return "";
    }


    public String getExpireDayOEString()
    {
        return "";
    }


    public String getPosition()
    {
        return "";
    }


    public void setPosition(String position)
    {
    }


    /**
     * NaN marks that an equity leg has no strike.
     */
    public Double getStrikePrice()
    {
        return Double.NaN;
    }


    public void setStrikePrice(Double strikePrice)
    {
    }


    public String getStrikePriceString()
    {
        return "";
    }


    public double getRefPrice()
    {
        // Any side other than BUY takes the bid.
        return (Utils.equals(side, "BUY")) ? ask : bid;
    }


    public String getSideAbbr()
    {
        switch (getTradeType())
        {
            case 1:
                return "B";

            case 2:
                return "S";

            case 3:
                return "SS";

            default:
                return "";
        }
    }
}
