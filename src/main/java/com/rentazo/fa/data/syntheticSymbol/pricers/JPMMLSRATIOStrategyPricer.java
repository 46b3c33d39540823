package com.rentazo.fa.data.syntheticSymbol.pricers;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Formatter;

import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;

/**
 * Prices a JPM ratio spread: the buys' term divided by the sells' term, to 15 decimals, as its
 * ticket, JPMMLSRATIOStrategyTicket, prices it.
 */
public class JPMMLSRATIOStrategyPricer extends JPMMLSBasePricedStrategyPricer {
    @Override
    protected String getOperatorString() {
        return "/";
    }

    @Override
    protected BigDecimal getBidAskResult(BigDecimal term1, BigDecimal term2, int decimals) {
        return term1.divide(term2, 15, RoundingMode.HALF_UP);
    }

    /** Rejects a term2 (about) zero, which getBidAskResult divides by. */
    @Override
    protected Boolean isBidAskValid(BigDecimal term1, BigDecimal term2) {
        return Math.abs(term2.doubleValue()) > 0.0000001;
    }

    @Override
    protected BigDecimal getTicksAwayStartPrice(BigDecimal spreadPrice, boolean isBuyingSpread) {
        return spreadPrice;
    }

    @Override
    protected BigDecimal getTicksAwayLegStartPrice(BigDecimal spreadPrice, boolean isBuy) {
        return ZERO;
    }

    /**
     * A leg on the same side as the other leg takes its term negated; when the spread is traded on
     * the other leg's side, that term divided by the spread price; otherwise that term times the
     * spread price.
     */
    @Override
    protected BigDecimal getTicksAwayLegPrice(BigDecimal spreadPrice, Boolean isBuyingSpread, MultiLegSpread.LegTerms legTerms,
            boolean isBuy, boolean isFirstBuy, Formatter formatter) {
        BigDecimal legPrice = legTerms.result.get();
        if (isBuy == isFirstBuy) {
            legPrice = legPrice.multiply(MINUS_ONE);
            formatter.format(" - (%f * %f)", legTerms.price.get(), legTerms.factor.get());
        }
        else if (isBuyingSpread.booleanValue() == isFirstBuy) {
            if (spreadPrice.compareTo(ZERO) == 0) {
                legPrice = ZERO;
            }
            else {
                legPrice = legPrice.divide(spreadPrice, 8, RoundingMode.HALF_UP);
            }
            formatter.format(" + (%f * %f)/%f", legTerms.price.get(), legTerms.factor.get(), spreadPrice.doubleValue());
        }
        else {
            legPrice = legPrice.multiply(spreadPrice);
            formatter.format(" + (%f * %f)*%f", legTerms.price.get(), legTerms.factor.get(), spreadPrice.doubleValue());
        }
        return legPrice;
    }
}
