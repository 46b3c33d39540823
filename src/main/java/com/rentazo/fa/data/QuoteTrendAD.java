package com.rentazo.fa.data;

import com.rentazo.util.Util;

/**
 * Provides 
 * access to price quote trend.
 */
public class QuoteTrendAD extends StringAD
{
    public static final char PLUS_CHAR = '+';
    public static final char MINUS_CHAR = '-';
    public static final char EQUAL_CHAR = '=';

    /**
     * Construct an empty <code>QuoteTrendAD</code>. 
     */
    public QuoteTrendAD()
    {
    }

    /**
     * Construct an <code>QuoteTrendAD</code> with the specified field 
     * id and the empty parent.
     * 
     * @param inID Field ID
     */
    public QuoteTrendAD(int inID)
    {
        super(inID);
    }

    /**
     * Construct an <code>QuoteTrendAD</code> with the specified parent and 
     * field ID.
     * 
     * @param parent Parent SymbolData
     * @param inID Field ID
     */
    public QuoteTrendAD(SymbolData parent,
                        int inID)
    {
        super(parent, inID);
    }

    /**
     * Did the last not saved trade change go up or down?
     * 
     * @return True if up, false if down
     */
    public boolean getIsLastNotSavedChangeUp()
    {
        // Defaults to up when the parent has no trade attribute.
        boolean isLastNotSavedChangeUp = true;

        TradeAD trade = findTradeAD();
        if (trade != null)
        {
            isLastNotSavedChangeUp = trade.getIsLastNotSavedChangeUp();
        }

        return isLastNotSavedChangeUp;
    }

    /**
     * Is the quote trend currently up or down
     * 
     * @return true if currently up, false if down
     */
    public boolean isOnUpTick()
    {
        // Defaults to up when the parent has no trade attribute.
        boolean onUpTick = true;

        TradeAD trade = findTradeAD();
        if (trade != null)
        {
            onUpTick = trade.getIsOnUpTick();
        }

        return onUpTick;
    }

    /**
     * Find <code>TradeAD</code>.
     * 
     * @return The parent's trade attribute, or null if there is no parent or it is not a TradeAD
     */
    protected TradeAD findTradeAD()
    {
        TradeAD trade = null;
        SymbolData sd = getParent();
        
        if (sd != null)
        {
            SymbolAttributeData attr = sd.getAttribute(116);
            if (attr instanceof TradeAD)
            {
                trade = (TradeAD)attr;
            }
        }
        
        return trade;
    }    

    /**
     * Get value.
     * 
     * @return Value
     */
    public Object getValue()
    {
        // Stays null when there is no parent or when attribute 116 is not a TradeAD.
        String returnValue = null;

        SymbolData sd = getParent();
        if (sd != null)
        {
            SymbolAttributeData attr = sd.getAttribute(116);
            if (attr instanceof TradeAD)
            {
                TradeAD trade = (TradeAD)attr;

                StringBuffer stringBuffer = new StringBuffer();
                long[] lastTrades = trade.getLastTrades();

                // Produces one character per adjacent pair of last trades, so n trades give n-1
                // characters and fewer than two give "". For {5, 3, 3} the result is "+=".
                for (int i = 0; i < lastTrades.length - 1; i++)
                {
                    if (lastTrades[i] > lastTrades[i + 1])
                    {
                        stringBuffer.append(PLUS_CHAR);
                    }
                    else if (lastTrades[i] < lastTrades[i + 1])
                    {
                        stringBuffer.append(MINUS_CHAR);
                    }
                    else if (lastTrades[i] == lastTrades[i + 1])
                    {
                        stringBuffer.append(EQUAL_CHAR);
                    }
                }
                returnValue = stringBuffer.toString();
            }
        }

        // Stores the computed string only when it differs from the stored value.
        Object prev = super.getValue();
        if (!Util.equals(returnValue,prev))
        {
            super.setValue(returnValue);
        }
        
        return returnValue;
    }

    /**
     * Always true, because getValue computes the value from the parent's trades.
     */
    public boolean getHasValueReturned()
    {
        return true;
    }
}
