/*
 * Prices a multileg spread by adding up leg terms. The base class sets the combined sizes first.
 * Then fx rates are subscribed if needed, and each leg's side, ratio, price multiplier, fx rate
 * and one-point value go into per-leg multiplier slots, with divisor slots filled from the base
 * leg. The spread then builds the terms from these. The bid is buys at bid plus sells at ask, and
 * the ask is buys at ask plus sells at bid; each is rounded and stored as price attribute 35 or
 * 34. A missing fx rate on a leg or on the base leg stops pricing early and flags both prices as
 * errored.
 */
package com.rentazo.fa.data.syntheticSymbol.pricers.qb;

import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbol;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.qb.QBMLSDestProvider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Prices legger strategies from the leg formulas: bid and ask are the sums
 * of the buy and sell terms
 */
public class QBMLSLeggerStrategyPricer extends QBMLSBaseStrategyPricer {
    /**
     * assumed indexes for the multipliers vector to retrieve the elements in the terms transaction
     */
    public final static int MULTIPLIER_COUNT = 5;
    /**
     * Slot indexes into each TermsLegInfo's multipliers and divisorMultipliers vectors, which are
     * reset to MULTIPLIER_COUNT entries; every index here must stay below that count.
     */
    public final static int MULTIPLIER_SIDE_TYPE = 0;
    public final static int MULTIPLIER_RATIO = 1;
    public final static int MULTIPLIER_PRICE_MULT = 2;
    public final static int MULTIPLIER_FX_RATE = 3;
    public final static int MULTIPLIER_VAL_ONE_PT = 4;  // the value of a one point move in the leg
    /**
     * Reused on every calculation: cleared to the leg count, then filled by the spread; cleanup
     * sets it to null.
     */
    private MultiLegSpread.Terms terms = new MultiLegSpread.Terms();  // the terms details
    private MultiLegSpread.TermsConfig termsConfig = new MultiLegSpread.TermsConfig();// the terms configuration
    /**
     * One entry per leg, kept at the spread's leg count by checkTermsLegInfoList, so entries are
     * reused across calculations rather than recreated.
     */
    private final List<MultiLegSpread.TermsLegInfo> termsLegInfoList = new ArrayList<>();
    /**
     * Separate from the base class's flag, which is private; compareAndSet makes the disposal
     * below run once even if cleanup is called repeatedly or from several threads.
     */
    private AtomicBoolean disposed = new AtomicBoolean(false);

    @Override
    public void cleanup() {
        if (disposed.compareAndSet(false, true)) {
            super.cleanup();
            // After this, terms and termsConfig are null; calculateSyntheticSymbolDataAttributes
            // relies on its disposed check to return before touching them.
            terms.dispose();
            terms = null;
            termsConfig.dispose();
            termsConfig = null;
            for (MultiLegSpread.TermsLegInfo termLegInfo : termsLegInfoList) {
                termLegInfo.dispose();
            }
            termsLegInfoList.clear();
        }
    }

    protected String getOperatorString() {
        return "+";
    }

    protected BigDecimal getBidAskResult(BigDecimal term1, BigDecimal term2, int decimals) {
        // Plain sum, so terms 12.5 and 3.25 give 15.75; decimals is not used here, and rounding
        // happens later through spread.round.
        return term1.add(term2);
    }

    protected Boolean isBidAskValid(BigDecimal term1, BigDecimal term2) {
        // Always valid in this pricer, so the invalid branches in the calculation, which fall back
        // to zero, only come into play for a subclass that overrides this.
        return true;
    }

    /**
     * Computes the combined sizes, then the bid and ask prices from the leg terms.
     *
     * @return true if anything changed, or if the fx rates are still incomplete
     */
    @Override
    public boolean calculateSyntheticSymbolDataAttributes(SyntheticSymbol ssym) {
        if (disposed.get()) {
            return false;
        }
        // Sizes are set first: the base class writes sizes 112 and 103, and the price steps below
        // may remove them again when a side has no liquidity.
        final boolean sizeChanged = super.calculateSyntheticSymbolDataAttributes(ssym);
        int legCount;
        Integer numDecimals;
        BigDecimal bid = null, ask = null;
        final MultiLegSpread spread = (MultiLegSpread) ssym;
        // obtain the fx rates if not yet done, without them we cannot price the spread
        if (!isFxInitialized && !isSuppressFXSubscriptions()) {
            // subscribeFxRateValues sets isFxInitialized before it resolves fixed rates. When
            // every leg has a fixed rate, handleRate completes and calls this method again from
            // inside, and the flag stops that nested call from subscribing a second time.
            subscribeFxRateValues(spread);
        }
        if (spread.trace) {
            spread.debugText = spread.debugText + "\r\nPrices: \r\n";
        }
        QBMLSDestProvider.initTermsConfig(spread, termsConfig); // from formulas
        legCount = spread.getLegCount();
        // True when a leg's or the base leg's fx rate is missing, or when there is no base leg;
        // then no terms are built and the stored prices keep their values, flagged as errored.
        boolean changed = getFormulaLegParts(legCount, spread);
        if (changed) {
            return true;  // repaint if fx rates needed
        }
        // now that we have all our parts for calculating, make it so
        terms.clearValues(spread.getLegCount());
        // terms was cleared to the leg count just above, so getTerms fills it only from this
        // pass's termsConfig and termsLegInfoList.
        spread.getTerms(termsConfig, termsLegInfoList, terms);
        numDecimals = QBMLSDestProvider.getAttrDecimals(spread);
        SymbolData symbolData = spread.getSyntheticSymbolData();
        // get the final results
        boolean bidChanged = false;
        // If the terms are incomplete, neither bid nor ask is touched and both change flags stay
        // false, so the result depends on the size change alone.
        if (terms.isComplete) {
            // bid calculation
            if (terms.buysAtBid.isPresent() && terms.sellsAtAsk.isPresent()) {
                if (this.isBidAskValid(terms.buysAtBid.get(), terms.sellsAtAsk.get())) {
                    bid = this.getBidAskResult(terms.buysAtBid.get(), terms.sellsAtAsk.get(), numDecimals);
                    if (spread.trace) {
                        String str = String.format("Raw bid = Buys @ bid " + this.getOperatorString() + " Sells @ ask = %.12f  " + this.getOperatorString() + " %.12f = %.12f", terms.buysAtBid.get(), terms.sellsAtAsk.get(), bid);
                        spread.debugText = spread.debugText + str + "\r\n";
                    }
                } else {
                    if (bid == null) {
                        bid = BigDecimal.ZERO;
                    }
                    if (spread.trace) {
                        String str = String.format("Bid invalid " + this.getOperatorString() + " Sells @ ask = %.12f  " + this.getOperatorString() + " %.12f = %.12f", terms.buysAtBid.get(), terms.sellsAtAsk.get(), bid);
                        spread.debugText = spread.debugText + str + "\r\n";
                    }
                }
                // Rounded by the spread's rule for the bid attribute 35 before it is stored with
                // numDecimals.
                bid = spread.round(bid, 35);
                bidChanged = setPriceADValue(symbolData, 35, bid, numDecimals);
            } else {
                bidChanged = spread.getSyntheticSymbolData().removeAttribute(35);
                spread.getSyntheticSymbolData().removeAttribute(112);
                if (spread.trace) {
                    String str = String.format("Bid = insufficient liquidity");
                    spread.debugText = spread.debugText + str + "\r\n";
                }
            }
        }
        // offer calculation
        boolean askChanged = false;
        if (terms.isComplete) {
            // Mirrors the bid: buys at ask plus sells at bid; a missing term removes ask price 34
            // and ask size 103.
            if (terms.buysAtAsk.isPresent() && terms.sellsAtBid.isPresent()) {
                if (this.isBidAskValid(terms.buysAtAsk.get(), terms.sellsAtBid.get())) {
                    ask = this.getBidAskResult(terms.buysAtAsk.get(), terms.sellsAtBid.get(), numDecimals);
                    if (spread.trace) {
                        String str = String.format("Raw ask = Buys @ ask " + this.getOperatorString() + " Sells @ bid = %.12f  " + this.getOperatorString() + " %.12f = %.12f", terms.buysAtAsk.get(), terms.sellsAtBid.get(), ask);
                        spread.debugText = spread.debugText + str + "\r\n";
                    }
                } else {
                    if (ask == null) {
                        ask = BigDecimal.ZERO;
                    }
                    if (spread.trace) {
                        String str = String.format("Ask invalid " + this.getOperatorString() + " Sells @ bid = %.12f  " + this.getOperatorString() + " %.12f = %.12f", terms.buysAtAsk.get(), terms.sellsAtBid.get(), ask);
                        spread.debugText = spread.debugText + str + "\r\n";
                    }
                }
                ask = spread.round(ask, 34);
                askChanged = setPriceADValue(symbolData, 34, ask, numDecimals);
            } else {
                askChanged = spread.getSyntheticSymbolData().removeAttribute(34);
                spread.getSyntheticSymbolData().removeAttribute(103);
                if (spread.trace) {
                    String str = String.format("Ask = insufficient liquidity");
                    spread.debugText = spread.debugText + str + "\r\n";
                }
            }
        }
        return sizeChanged || bidChanged || askChanged;
    }

    /**
     * Grows the list with fresh infos sized to MULTIPLIER_COUNT, or shrinks it from the end and
     * disposes each removed info, until its length equals legCount; going from 4 legs to 2
     * disposes entry 3, then entry 2.
     */
    private void checkTermsLegInfoList(int legCount) {
        while (termsLegInfoList.size() < legCount) {
            MultiLegSpread.TermsLegInfo info = new MultiLegSpread.TermsLegInfo();
            info.resetMultiplierValues(MULTIPLIER_COUNT);
            info.resetDivisorsValues(MULTIPLIER_COUNT);
            termsLegInfoList.add(info);
        }
        while (termsLegInfoList.size() > legCount) {
            int lastIndex = termsLegInfoList.size() - 1;
            MultiLegSpread.TermsLegInfo info = termsLegInfoList.remove(lastIndex);
            info.dispose();
        }
    }

    /**
     * Returns false when the leg has no present fx rate. In that case both price attributes are
     * created if absent and flagged as errored, and their values are left unchanged.
     */
    private boolean checkFxRateComplete(MultiLegSpread spread, int legIndex) {
        boolean complete = true;
        if (fxRateValues == null || fxRateValues[legIndex] == null || !fxRateValues[legIndex].isPresent()) {
            // mark bid and ask as errored
            // we are not done, so we should not waste our time calculating anything
            PriceAD bid = (PriceAD) spread.getSyntheticSymbolData().getAttribute(35);
            if (bid == null) {
                bid = new PriceAD(35);
                spread.getSyntheticSymbolData().putAttribute(bid);
            }
            PriceAD ask = (PriceAD) spread.getSyntheticSymbolData().getAttribute(34);
            if (ask == null) {
                ask = new PriceAD(34);
                spread.getSyntheticSymbolData().putAttribute(ask);
            }
            bid.setError(true);
            ask.setError(true);
            if (spread.trace) {
                // Trace output here goes to standard output, not to spread.debugText.
                System.out.println("Incomplete fx rates, cannot calculate prices");
            }
            complete = false;
        }
        return complete;
    }

    boolean getFormulaLegParts(int legCount, MultiLegSpread spread) {
        checkTermsLegInfoList(legCount);
        int baseLegIndex = QBMLSDestProvider.getBaseLegIndex(spread); // -1 if there is no base leg, otherwise the 0-based leg id
        for (int legIndex = 0; legIndex < legCount; legIndex++) {
            MultiLegSpread.TermsLegInfo info = termsLegInfoList.get(legIndex);
            // Reset on every pass before the fx checks, so a leg that returns early keeps no
            // multipliers from an earlier calculation.
            info.resetMultiplierValues(MULTIPLIER_COUNT);
            info.resetDivisorsValues(MULTIPLIER_COUNT);
            info.symbol = spread.getSymbol(legIndex);
            //  attrs from leg
            info.symbolData = spread.getSubscribedSymbolData(legIndex);
            // the fx rates of this leg and of the base leg must be available
            if (!checkFxRateComplete(spread, legIndex)) {
                return true;
            }
            // The base leg's rate is checked on each leg's pass. A spread without a base leg
            // returns true here, just as for a missing rate, so it is never priced.
            if (baseLegIndex == -1 || !checkFxRateComplete(spread, baseLegIndex)) {
                return true;
            }
            // set the rates for the legs via the multipliers
            {
                BigDecimal sideMult = QBMLSDestProvider.getLegSideMultiplier(spread, legIndex);
                BigDecimal legQtyRatio = QBMLSDestProvider.getLegQtyRatio(spread, legIndex);
                BigDecimal priceMult = QBMLSDestProvider.getLegPriceMult(spread, legIndex);
                BigDecimal val1Pt = QBMLSDestProvider.getValOnePt(spread, info.symbolData);
                // Present, since checkFxRateComplete passed for this leg just above.
                BigDecimal fxRate = fxRateValues[legIndex].get();
                info.multipliers.get(QBMLSLeggerStrategyPricer.MULTIPLIER_SIDE_TYPE).setMultiplier("SideMult", sideMult);
                info.multipliers.get(QBMLSLeggerStrategyPricer.MULTIPLIER_RATIO).setMultiplier("Ratio", legQtyRatio);
                info.multipliers.get(QBMLSLeggerStrategyPricer.MULTIPLIER_PRICE_MULT).setMultiplier("Price Mult", priceMult);
                info.multipliers.get(QBMLSLeggerStrategyPricer.MULTIPLIER_FX_RATE).setMultiplier("FX Rate", fxRate);
                info.multipliers.get(QBMLSLeggerStrategyPricer.MULTIPLIER_VAL_ONE_PT).setMultiplier("ValOnePt", val1Pt);
                // qtyRatio is taken from the ratio slot that was just filled.
                info.qtyRatio = info.multipliers.get(QBMLSLeggerStrategyPricer.MULTIPLIER_RATIO);
            }
            // Every leg's divisor slots receive the base leg's values, in the same slot order as
            // the multipliers; on the base leg's own pass both vectors hold the same values.
            if (baseLegIndex != -1) {
                // set the divisor part from the base leg
                SymbolData baseLegSymbolData = spread.getSubscribedSymbolData(baseLegIndex);
                {
                    BigDecimal sideMult = QBMLSDestProvider.getLegSideMultiplier(spread, baseLegIndex);
                    BigDecimal legQtyRatio = QBMLSDestProvider.getLegQtyRatio(spread, baseLegIndex);
                    BigDecimal priceMult = QBMLSDestProvider.getLegPriceMult(spread, baseLegIndex);
                    BigDecimal val1Pt = QBMLSDestProvider.getValOnePt(spread, baseLegSymbolData);
                    BigDecimal fxRate = fxRateValues[baseLegIndex].get();
                    info.divisorMultipliers.get(QBMLSLeggerStrategyPricer.MULTIPLIER_SIDE_TYPE).setMultiplier("SideMult", sideMult);
                    info.divisorMultipliers.get(QBMLSLeggerStrategyPricer.MULTIPLIER_RATIO).setMultiplier("Ratio", legQtyRatio);
                    info.divisorMultipliers.get(QBMLSLeggerStrategyPricer.MULTIPLIER_PRICE_MULT).setMultiplier("Price Mult", priceMult);
                    info.divisorMultipliers.get(QBMLSLeggerStrategyPricer.MULTIPLIER_FX_RATE).setMultiplier("FX Rate", fxRate);
                    info.divisorMultipliers.get(QBMLSLeggerStrategyPricer.MULTIPLIER_VAL_ONE_PT).setMultiplier("ValOnePt", val1Pt);
                }
            }
        }
        return false;
    }
}
