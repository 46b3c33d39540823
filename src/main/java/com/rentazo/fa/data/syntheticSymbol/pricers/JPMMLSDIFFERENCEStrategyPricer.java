package com.rentazo.fa.data.syntheticSymbol.pricers;

import java.math.BigDecimal;
import java.util.Formatter;

import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;

/**
 * Prices a JPM difference spread (also US Basis and US Basis Fly, which the destination maps to
 * it): the buys' term less the sells' term, as its ticket, JPMMLSDIFFERENCEStrategyTicket, prices
 * it.
 */
public class JPMMLSDIFFERENCEStrategyPricer extends JPMMLSBasePricedStrategyPricer {
    @Override
    protected String getOperatorString() {
        return "-";
    }

    @Override
    protected BigDecimal getBidAskResult(BigDecimal term1, BigDecimal term2, int decimals) {
        return term1.subtract(term2);
    }

    @Override
    protected Boolean isBidAskValid(BigDecimal term1, BigDecimal term2) {
        return Boolean.TRUE;
    }

    @Override
    protected BigDecimal getTicksAwayStartPrice(BigDecimal spreadPrice, boolean isBuyingSpread) {
        return isBuyingSpread ? spreadPrice : spreadPrice.multiply(MINUS_ONE);
    }

    @Override
    protected BigDecimal getTicksAwayLegStartPrice(BigDecimal spreadPrice, boolean isBuy) {
        return isBuy ? spreadPrice : spreadPrice.multiply(MINUS_ONE);
    }

    /** A leg on the same side as the first buy leg takes that leg's term negated. */
    @Override
    protected BigDecimal getTicksAwayLegPrice(BigDecimal spreadPrice, Boolean isBuyingSpread, MultiLegSpread.LegTerms firstLegTerms,
            boolean isBuy, boolean isFirstBuy, Formatter formatter) {
        BigDecimal legPrice = firstLegTerms.result.get();
        if (isBuy == isFirstBuy) {
            legPrice = legPrice.multiply(MINUS_ONE);
        }
        formatter.format(" %s (%s * %s)", legPrice.compareTo(ZERO) >= 0 ? "+" : "-", firstLegTerms.price.get(), firstLegTerms.factor.get());
        return legPrice;
    }
}
