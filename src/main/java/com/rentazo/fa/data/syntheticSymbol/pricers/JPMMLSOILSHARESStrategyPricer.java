package com.rentazo.fa.data.syntheticSymbol.pricers;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Formatter;

import com.rentazo.fa.data.syntheticSymbol.multileg.mls.InsufficientLiquidityException;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;

/**
 * Prices a JPM oil shares spread: one term's share of the sum of both terms (the oil term's share
 * when the spread sells oil), as the strategy's ticket shows it.
 */
public class JPMMLSOILSHARESStrategyPricer extends JPMMLSBasePricedStrategyPricer {
    private boolean isSellingOil() {
        return getSyntheticSymbol() instanceof MultiLegSpread && ((MultiLegSpread) getSyntheticSymbol()).isSellingOil();
    }

    @Override
    protected String getOperatorString() {
        return "/";
    }

    /**
     * With term1 30 and term2 70 this gives 0.3, or 0.7 when the spread sells oil, to 15 decimals.
     */
    @Override
    protected BigDecimal getBidAskResult(BigDecimal term1, BigDecimal term2, int decimals) {
        if (isSellingOil()) {
            return term2.divide(term1.add(term2), 15, RoundingMode.HALF_UP);
        }
        return term1.divide(term2.add(term1), 15, RoundingMode.HALF_UP);
    }

    /** Rejects terms whose sum is (about) zero, which getBidAskResult divides by. */
    @Override
    protected Boolean isBidAskValid(BigDecimal term1, BigDecimal term2) {
        return Math.abs(term1.add(term2).doubleValue()) > 0.0000001;
    }

    @Override
    protected BigDecimal getTicksAwayStartPrice(BigDecimal spreadPrice, boolean isBuyingSpread) {
        return spreadPrice;
    }

    /** A leg's ticks-away price starts at zero; the other legs' terms make it. */
    @Override
    protected BigDecimal getTicksAwayLegStartPrice(BigDecimal spreadPrice, boolean isBuy) {
        return ZERO;
    }

    /**
     * The part of a leg's break-even price that another leg gives: a leg on the same side as the
     * other leg takes its term negated; when the spread is traded on the other leg's side, that
     * term divided by the spread price less the term; otherwise the sum of both terms times the
     * spread price.
     *
     * @param otherLegTerms the terms of the other leg
     * @param legTerms the terms of this leg, on the other leg's side
     */
    public BigDecimal getTicksAwayLegPrice(BigDecimal spreadPrice, Boolean isBuyingSpread, MultiLegSpread.LegTerms otherLegTerms,
            MultiLegSpread.LegTerms legTerms, boolean isBuy, boolean isOtherBuy, Formatter formatter) throws InsufficientLiquidityException {
        BigDecimal legPrice = otherLegTerms.result.get();
        if (isBuy == isOtherBuy) {
            legPrice = legPrice.multiply(MINUS_ONE);
            formatter.format(" - (%f * %f)", otherLegTerms.price.get(), otherLegTerms.factor.get());
        }
        else if (isBuyingSpread.booleanValue() == isOtherBuy) {
            if (spreadPrice.compareTo(ZERO) == 0) {
                legPrice = ZERO;
            }
            else {
                legPrice = legPrice.divide(spreadPrice, 8, RoundingMode.HALF_UP).subtract(otherLegTerms.result.get());
            }
            formatter.format(" + (%f * %f)/%f", otherLegTerms.price.get(), otherLegTerms.factor.get(), spreadPrice.doubleValue());
        }
        else {
            legPrice = legPrice.add(legTerms.result.get()).multiply(spreadPrice);
            formatter.format(" + (%f * %f)*%f", otherLegTerms.price.get(), otherLegTerms.factor.get(), spreadPrice.doubleValue());
        }
        return legPrice;
    }

    /**
     * Oil shares legs need both legs' terms; the base pricer calls the overload taking them, so
     * this one prices from the other leg's terms alone, as for a two-legged spread whose this-leg
     * terms are the other leg's.
     */
    @Override
    protected BigDecimal getTicksAwayLegPrice(BigDecimal spreadPrice, Boolean isBuyingSpread, MultiLegSpread.LegTerms legTerms, boolean isBuy,
            boolean isBuy0, Formatter f) throws InsufficientLiquidityException {
        return getTicksAwayLegPrice(spreadPrice, isBuyingSpread, legTerms, legTerms, isBuy, isBuy0, f);
    }
}
