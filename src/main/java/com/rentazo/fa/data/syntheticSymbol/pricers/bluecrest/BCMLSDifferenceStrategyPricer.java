package com.rentazo.fa.data.syntheticSymbol.pricers.bluecrest;

import java.math.BigDecimal;

/**
 * class for difference synthetic symbol - the result is the first term minus the second.
 */
public class BCMLSDifferenceStrategyPricer extends BCMLSBasePricedStrategyPricer {

    @Override
    protected String getOperatorString() {
        return "-";
    }

    @Override
    protected BigDecimal getBidAskResult(BigDecimal term1, BigDecimal term2, int decimals) {
        // The decimals argument is not used, so no rounding happens here. Example: 101.25 - 100.5
        // = 0.75.
        return term1.subtract(term2);
    }

    @Override
    protected Boolean isBidAskValid(BigDecimal term1, BigDecimal term2) {
        // Every pair is valid, including ones that give a negative or zero difference.
        return true;
    }
}
