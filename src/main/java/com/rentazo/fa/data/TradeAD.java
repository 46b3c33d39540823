package com.rentazo.fa.data;

/**
 * The price of a trade (last, last with form-T trades). Besides the price it keeps the most
 * recent trade prices, newest first, for the quote trend and trajectory fields.
 */
public class TradeAD extends PriceAD
{
    private static final long serialVersionUID = 1L;

    /**
     * Trades kept; the trend fields compare neighbours, so ten changes can be shown.
     */
    private static final int NUM_LAST_TRADES = 11;

    private final long[] lastTrades = new long[NUM_LAST_TRADES];
    private int numLastTrades;
    private boolean lastChangeUp = true;

    public TradeAD()
    {
    }

    public TradeAD(int inID)
    {
        super(inID);
    }

    public TradeAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    /**
     * A new price attribute for the field: of the price class the field list names for it (a
     * trade for the last price), a plain price otherwise.
     */
    public static PriceAD getNewPriceAD(int inAttributeID)
    {
        FieldID fieldID = FieldIDList.get(inAttributeID);
        if (fieldID != null && fieldID.getClassType() != null && PriceAD.class.isAssignableFrom(fieldID.getClassType()))
        {
            SymbolAttributeData newSAD = fieldID.createNewInstanceOfSAD();
            if (newSAD instanceof PriceAD)
            {
                return (PriceAD) newSAD;
            }
        }
        return new PriceAD(inAttributeID);
    }

    /**
     * Every trade is recorded, so equal trades show as such in the trend.
     */
    @Override
    public void setValue(long inValue)
    {
        addTrade(inValue);
        super.setValue(inValue);
    }

    private synchronized void addTrade(long inValue)
    {
        if (numLastTrades > 0 && inValue != lastTrades[0])
        {
            lastChangeUp = inValue > lastTrades[0];
        }
        System.arraycopy(lastTrades, 0, lastTrades, 1, NUM_LAST_TRADES - 1);
        lastTrades[0] = inValue;
        if (numLastTrades < NUM_LAST_TRADES)
        {
            numLastTrades++;
        }
    }

    /**
     * The recent trade prices, newest first.
     */
    public synchronized long[] getLastTrades()
    {
        long[] trades = new long[numLastTrades];
        System.arraycopy(lastTrades, 0, trades, 0, numLastTrades);
        return trades;
    }

    /**
     * Copies the recent trade prices, newest first, into the array.
     *
     * @return the number copied
     */
    public synchronized int getLastTrades(long[] outTrades)
    {
        int count = Math.min(outTrades.length, numLastTrades);
        System.arraycopy(lastTrades, 0, outTrades, 0, count);
        return count;
    }

    /**
     * Whether the latest change of the trade price was up. When the kept trades are all equal,
     * this is the direction of the change before them.
     */
    public synchronized boolean getIsLastNotSavedChangeUp()
    {
        return lastChangeUp;
    }
}
