package com.rentazo.fa.data;

/**
 * One leg of a futures spread: the leg's symbol, whether it is sold and how many contracts of it
 * go with one spread.
 */
public class FutureSpreadRatioInfo
{
    private final String symbol;
    private final boolean sell;
    private final double quantityRatio;

    public FutureSpreadRatioInfo(String inSymbol, boolean inSell, double inQuantityRatio)
    {
        symbol = inSymbol;
        sell = inSell;
        quantityRatio = inQuantityRatio;
    }

    public String getSymbol()
    {
        return symbol;
    }

    public boolean isSell()
    {
        return sell;
    }

    /**
     * The order trade type of the leg when the spread is bought: 1 buy, 2 sell.
     */
    public int getTradeType()
    {
        return sell ? 2 : 1;
    }

    public double getQuantityRatio()
    {
        return quantityRatio;
    }
}
