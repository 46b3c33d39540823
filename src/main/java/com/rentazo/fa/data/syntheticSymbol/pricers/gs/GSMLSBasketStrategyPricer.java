/*
 * Basket pricer that keeps the base FX rate handling but quotes no sizes, so
 * calculateSyntheticSymbolDataAttributes returns false at once.
 */
package com.rentazo.fa.data.syntheticSymbol.pricers.gs;

import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbol;

import java.math.BigDecimal;

public class GSMLSBasketStrategyPricer extends GSMLSBaseStrategyPricer
{

    public GSMLSBasketStrategyPricer()
    {
        super();
        // Set after super() to override the base default of true.
        this.quoteBidAskSize = false;
    }

    @Override
    protected String getOperatorString()
    {
        return null;
    }

    @Override
    protected BigDecimal getBidAskResult(BigDecimal term1, BigDecimal term2, int decimals)
    {
        return null;
    }

    @Override
    protected Boolean isBidAskValid(BigDecimal term1, BigDecimal term2)
    {
        return null;
    }

    /**
     * Null for every column, skipping the base Bid, Ask and size lookup.
     */
    @Override
    public Object getValueForColumn(SyntheticSymbol ssym, String columnName)
    {
        return null;
    }
}
