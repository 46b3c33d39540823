/*
 * Roll pricer that keeps the inherited FX rate subscription but turns size quoting off, so size
 * calculation returns false and completing the FX rates sets no sizes.
 */
package com.rentazo.fa.data.syntheticSymbol.pricers.gs;

import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbol;

import java.math.BigDecimal;

public class GSMLSRollStrategyPricer extends GSMLSBaseStrategyPricer
{

    public GSMLSRollStrategyPricer()
    {
        super();
        //No size calculation needed here.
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
     * Returns null for every column instead of the base Bid, Ask, BSize and ASize attributes.
     */
    @Override
    public Object getValueForColumn(SyntheticSymbol ssym, String columnName)
    {
        return null;
    }
}
