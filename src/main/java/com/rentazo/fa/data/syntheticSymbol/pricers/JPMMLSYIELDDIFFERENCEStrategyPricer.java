package com.rentazo.fa.data.syntheticSymbol.pricers;

import java.math.BigDecimal;
import java.util.Formatter;

import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;

/**
 * Prices a JPM yield difference spread: the buys' term less the sells' term. Its legs are quoted
 * in yield, which {@link #isYieldPricer()} tells.
 */
public class JPMMLSYIELDDIFFERENCEStrategyPricer extends JPMMLSBasePricedStrategyPricer {
    @Override
    protected String getOperatorString() {
        return "-";
    }

    /** Example: 4.25 - 3.10 = 1.15; the difference is not rounded here. */
    @Override
    protected BigDecimal getBidAskResult(BigDecimal term1, BigDecimal term2, int decimals) {
        return term1.subtract(term2);
    }

    /** Every pair of terms gives a difference, negative or zero included. */
    @Override
    protected Boolean isBidAskValid(BigDecimal term1, BigDecimal term2) {
        return Boolean.TRUE;
    }

    /** Selling the spread starts from the negated price. */
    @Override
    protected BigDecimal getTicksAwayStartPrice(BigDecimal spreadPrice, boolean isBuyingSpread) {
        return isBuyingSpread ? spreadPrice : spreadPrice.multiply(MINUS_ONE);
    }

    @Override
    protected BigDecimal getTicksAwayLegStartPrice(BigDecimal spreadPrice, boolean isBuy) {
        return isBuy ? spreadPrice : spreadPrice.multiply(MINUS_ONE);
    }

    /**
     * A leg on the same side as the other leg takes the other leg's term negated; otherwise the
     * term as it is.
     */
    @Override
    protected BigDecimal getTicksAwayLegPrice(BigDecimal spreadPrice, Boolean isBuyingSpread, MultiLegSpread.LegTerms otherLegTerms,
            boolean isBuy, boolean isOtherBuy, Formatter formatter) {
        BigDecimal legPrice = otherLegTerms.result.get();
        if (isBuy == isOtherBuy) {
            legPrice = legPrice.multiply(MINUS_ONE);
        }
        formatter.format(" %s (%s * %s)", legPrice.compareTo(ZERO) >= 0 ? "+" : "-", otherLegTerms.price.get(), otherLegTerms.factor.get());
        return legPrice;
    }
}
