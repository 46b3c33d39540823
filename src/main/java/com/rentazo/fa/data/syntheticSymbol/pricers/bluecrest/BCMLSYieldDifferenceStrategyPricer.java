/*
 * Prices as a difference, first term minus second; the base pricer's isYieldPricer check returns
 * true for this type.
 */
package com.rentazo.fa.data.syntheticSymbol.pricers.bluecrest;

import com.rentazo.util.StringOut;

/**
 * class for yield difference synthetic symbol.
 */
public class BCMLSYieldDifferenceStrategyPricer extends BCMLSDifferenceStrategyPricer
{
    
    public BCMLSYieldDifferenceStrategyPricer()
    {
        StringOut.println("Created JPMMLSYIELDDIFFERENCEStrategyPricer");
    }

}
