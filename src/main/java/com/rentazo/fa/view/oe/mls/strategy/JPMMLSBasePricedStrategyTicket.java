/*
 * Holds the pricing logic shared by priced multi-leg spread tickets. It builds per-leg inputs from
 * the ticket's leg attributes, asks the spread for its buy and sell terms, and shows the rule
 * formula, the calculation text and the market spread price in the rule panel. Subclasses supply
 * the operator and the arithmetic that combine the buy and sell sums and turn a spread price into
 * leg prices. setInTheMoneyDisplay reuses the terms, config and per-leg info objects held in
 * fields, resizing them to the leg count on each call. It then fills the ticks-away panel from
 * market leg prices, or by solving each leg against the others at the entered spread price.
 */
package com.rentazo.fa.view.oe.mls.strategy;

import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.MultiLegEntity;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.InsufficientLiquidityException;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.jpm.JPMMLSFuturesDestProvider;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.oe.mls.MLSTargetLegData;
import com.rentazo.fa.view.oe.pairs.ActivationRulePanel;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.util.ClickTradingData;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;

/**
 * Subclasses define the operator and arithmetic. This class owns the reused calculation objects
 * and must be disposed through cleanup.
 */
public abstract class JPMMLSBasePricedStrategyTicket extends JPMMLSBaseStrategyTicket {
    /**
     * Indexes into each TermsLegInfo's multipliers list. MULTIPLIER_COUNT is the list size passed
     * to resetMultiplierValues, so a new index needs a larger count.
     */
    public static final int MULTIPLIER_PRICE_MULT1 = 0;
    public static final int MULTIPLIER_PRICE_MULT2 = 1;
    public static final int MULTIPLIER_FX_RATE     = 2;
    public static final int MULTIPLIER_COUNT       = 3;

    /**
     * These constants have scale 1, so compareTo must be used rather than equals when checking
     * against values of another scale.
     */
    protected final BigDecimal ZERO       = new BigDecimal("0.0");
    protected final BigDecimal MINUS_ONE  = new BigDecimal("-1.0");

    /**
     * HTML non-breaking spaces that pad the operator in the formula and calculation strings.
     */
    protected final String SPACES = "&nbsp&nbsp ";

    /**
     * terms, termsConfig and termsLegInfoList are refilled on every recalculation instead of being
     * reallocated, and are released only in cleanup.
     */
    private MultiLegSpread.Terms terms = new MultiLegSpread.Terms();
    private MultiLegSpread.TermsConfig termsConfig = new MultiLegSpread.TermsConfig();
    private final List<MultiLegSpread.TermsLegInfo> termsLegInfoList = new ArrayList<>();
    /**
     * Makes cleanup run its body once, even if it is called repeatedly or from more than one
     * thread.
     */
    private AtomicBoolean disposed = new AtomicBoolean(false);


    protected abstract String getOperatorString();

    protected abstract BigDecimal getBidAskResult(BigDecimal buyPrice, BigDecimal sellPrice, int decimals);

    protected abstract Boolean isBidAskValid(BigDecimal buyPrice, BigDecimal sellPrice);

    protected abstract BigDecimal getTicksAwayStartPrice(BigDecimal spreadPrice, boolean isBuyingSpread);

    protected abstract BigDecimal getTicksAwayLegStartPrice(BigDecimal spreadPrice, boolean isBuy);

    protected abstract BigDecimal getTicksAwayLegPrice(BigDecimal spreadPrice, Boolean isBuyingSpread, MultiLegSpread.LegTerms terms, boolean isBuy, boolean isBuy0, Formatter formatter) throws InsufficientLiquidityException;

    public JPMMLSBasePricedStrategyTicket()  {
        // Set in the constructor so it is already true before init runs.
        quoteBidAskSize = true;
    }

    @Override
    public boolean init() {
        // Base initialisation runs first; the flags and the rule panel are then set for this
        // ticket type whatever super.init returned.
        boolean isOK = super.init();
        showPrice = true;
        showActivationRule = true;
        showTicksAway = true;
        rulePanel = new ActivationRulePanel();
        rulePanel.setBorder(BorderFactory.createEmptyBorder());
        return isOK;
    }

    @Override
    public void cleanup() {
        // Only the first caller gets past compareAndSet. terms and termsConfig are nulled
        // afterwards, so nothing may use them once this has run.
        if (disposed.compareAndSet(false, true)) {
            super.cleanup();

            terms.dispose();
            terms = null;

            termsConfig.dispose();
            termsConfig = null;

            // Each per-leg info is disposed before the list is cleared, so none is left holding
            // resources.
            for (MultiLegSpread.TermsLegInfo termLegInfo : termsLegInfoList) {
                termLegInfo.dispose();
            }
            termsLegInfoList.clear();
        }
    }

    @Override
    public void openTicketEvent(ClickTradingData data, SyntheticSymbolEvent mpe, List<MLSTargetLegData> targetLegs) {
        // The calculation is disabled while the base class opens the ticket and the price is set,
        // so any setInTheMoneyDisplay call made in between returns at once.
        isPriceInitialized = true;
        isInTheMoneyCalcReady = false;
        super.openTicketEvent(data, mpe, targetLegs);

        if (data != null) {
            // With null data the price is left as the base class set it.
            setPrice(data.getPrice(), spread);
        }
        // The calculation is re-enabled only after the initial price is in place.
        isInTheMoneyCalcReady = true;
    }

    @Override
    public boolean isTicketValid() {
        // Base validation runs first; its failure is returned without showing a second dialog.
        boolean isOK = super.isTicketValid();
        if (!isOK) return isOK;

        String error = null;

        // A null value and a value whose text is empty both count as missing.
        if (spreadPriceAttr.getValue() == null || spreadPriceAttr.getValue().toString().isEmpty()) {
            error = "A value is required for Spread Limit";
        }

        if (error != null) {
            // The error is shown in a modal dialog, and the ticket is reported invalid.
            JOptionPane.showMessageDialog(this, error, "Input Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    @Override
    public void setInTheMoneyDisplay() {
        // Skipped entirely until openTicketEvent has finished setting the initial price.
        if (!isInTheMoneyCalcReady) return;
        // throttle the calculations - discard some of them so the UI stays responsive
        long now = System.currentTimeMillis();
        // Throttling applies only when isInTheMoneyCalcThrottled is set. For example, with the
        // last update at 10000 ms and now at 10300 ms, the gap of 300 is under 500, so the call is
        // dropped and the timestamp is kept.
        if (isInTheMoneyCalcThrottled && ((now - lastInTheMoneyUpdateTime) < 500L)) return;

        lastInTheMoneyUpdateTime = now;
        // Cleared first, so an early return or exception leaves no stale market price behind.
        inTheMoneyPriceAttribute.setValueQuietly(null);

        boolean isBuyingSpread = buyRadio.isSelected();
        // Buys are always priced at the ask. Selling the spread flips the leg sides in the terms
        // config and puts the sells term first.
        final boolean isBuyAtAsk = true;
        boolean isInvertLegSides = !isBuyingSpread;
        boolean isBuysFirst = isBuyingSpread;

        try {
            if (!isFxInitialized) {
                // FX rates are loaded on the first call that finds them uninitialised.
                getFxRateValues(spread);
            }

            String useBidOrYield = isYieldTicket() ? "bid yield" : "bid";
            String useAskOrYield = isYieldTicket() ? "ask yield" : "ask";

            String buyString = "<strong>&Sigma;Buys<sub>" + useBidOrYield + "</sub>";
            String sellString = "&Sigma;Sells<sub>" + useAskOrYield + "</sub></strong>";
            // Because isBuyAtAsk is fixed to true, the labels always end up as buys at ask and
            // sells at bid (or at yield).
            if (isBuyAtAsk) {
                // TODO check if UI should instead just show bid or ask based on buy/sell selection?
                buyString = "<strong>&Sigma;Buys<sub>" + useAskOrYield + "</sub>";
                sellString = "&Sigma;Sells<sub>" + useBidOrYield + "</sub></strong>";
            }

            // The formula is set before the spread and model check below, so it shows even when
            // nothing can be computed.
            String formula = getRuleFormulaHtmlText(isBuyingSpread, buyString, sellString);
            rulePanel.setFormulaText(formula);

            if (spread == null || getModel(false) == null) {
                rulePanel.clear();
                return;
            }

            rulePanel.setResultDecimals(spread.getDecimals());

            Optional<BigDecimal> result = Optional.empty();
            int legCount = getModel(false).getLegs().size();

            // The config is rebuilt from the spread each time, and then the side inversion and
            // descriptions are overridden for this ticket.
            JPMMLSFuturesDestProvider.initTermsConfig(spread, termsConfig);
            termsConfig.useOppositeSide = isInvertLegSides;
            termsConfig.includeDescriptions = true;

            // Makes the info list exactly legCount long before the loop indexes it.
            checkTermsLegInfoList(legCount);

            for (int legIndex=0; legIndex<legCount; legIndex++) {
                PairsLeg leg = getModel(false).getLeg(legIndex);

                // TODO cap the qty to the leg's max qty

                MultiLegSpread.TermsLegInfo info = termsLegInfoList.get(legIndex);

                // Resetting each pass keeps values from a previous calculation or leg from leaking
                // into this one.
                info.resetMultiplierValues(MULTIPLIER_COUNT);

                if (info.qtyRatio == null) info.qtyRatio = new MultiLegSpread.TermsLegMultiplier();
                // Yield tickets use fixed alternative bid and ask attribute IDs. Other tickets
                // keep whatever IDs the info already holds.
                if (isYieldTicket()) {
                    info.bidPriceAttrID = 4154;
                    info.askPriceAttrID = 4155;
                }
                info.symbol = spread.getSymbol(legIndex);
                info.symbolData = leg.getSymbolData();

                // A missing Ratio attribute gives a quantity ratio of 1.
                Object attrValue = leg.getLegAttribute("Ratio");
                if (attrValue != null) {
                    info.qtyRatio.setMultiplier("Qty Ratio", MultiLegSpread.getBigDecimal(attrValue.toString()));
                } else {
                    info.qtyRatio.setMultiplier("Qty Ratio", BigDecimal.ONE);
                }

                // No default is passed, so a missing attribute or value leaves the multiplier
                // null.
                BigDecimal priceRatioBD = getTermsLegMultiplier(leg, "<html>Price<br />Mult1</html>", null);
                BigDecimal coeffBD = getTermsLegMultiplier(leg, "<html>Price<br />Mult2</html>", null);

                info.multipliers.get(MULTIPLIER_PRICE_MULT1).setMultiplier("Price Mult1", priceRatioBD);
                info.multipliers.get(MULTIPLIER_PRICE_MULT2).setMultiplier("Price Mult2", coeffBD);

                // This call assumes the FX Rate attribute exists on every leg. A NaN value is
                // passed on as a null multiplier.
                Double fx = leg.getLegAttribute("<html>FX<br />Rate</html>").getDoubleValue();
                if (fx.isNaN()) {
                    info.multipliers.get(MULTIPLIER_FX_RATE).setMultiplier("FX Rate", null);
                } else {
                    BigDecimal fxRateBD = MultiLegSpread.getBigDecimal(fx.doubleValue());
                    info.multipliers.get(MULTIPLIER_FX_RATE).setMultiplier("FX Rate", fxRateBD);
                }
            }
            // Clears the previous results for legCount legs before getTerms fills them in again.
            terms.clearValues(legCount);

            // Fills terms from termsConfig and the per-leg infos, including the market sums, the
            // per-leg bids and asks, the description strings and isComplete.
            spread.getTerms(termsConfig, termsLegInfoList, terms);

            String firstTerm = "";
            String firstTerm2 = "";
            String secondTerm = "";
            String secondTerm2 = "";

            // When buying, buysAtAsk is the first operand and sellsAtBid the second. When selling,
            // the order is reversed. A result exists only if both sums are present and the
            // subclass accepts them, but the description strings are taken whenever both sums are
            // present.
            if (isBuysFirst) {
                if (terms.buysAtAsk.isPresent() && terms.sellsAtBid.isPresent()) {
                    if (isBidAskValid(terms.buysAtAsk.get(), terms.sellsAtBid.get())) {
                        result = Optional.of(getBidAskResult(terms.buysAtAsk.get(), terms.sellsAtBid.get(), spread.getDecimals()));
                    }
                    firstTerm = terms.sBuysAtAsk;
                    firstTerm2 = terms.sBuysAtAsk2;
                    secondTerm = terms.sSellsAtBid;
                    secondTerm2 = terms.sSellsAtBid2;
                }
            } else {    // sells first
                if (terms.buysAtAsk.isPresent() && terms.sellsAtBid.isPresent()) {
                    if (isBidAskValid(terms.sellsAtBid.get(), terms.buysAtAsk.get())) {
                        result = Optional.of(getBidAskResult(terms.sellsAtBid.get(), terms.buysAtAsk.get(), spread.getDecimals()));
                    }
                    firstTerm = terms.sSellsAtBid;
                    firstTerm2 = terms.sSellsAtBid2;
                    secondTerm = terms.sBuysAtAsk;
                    secondTerm2 = terms.sBuysAtAsk2;
                }
            }

            // Header and calculation text are only filled in for four legs or fewer.
            if (legCount <= 4) {
                String headerStr = getRuleHeaderText();
                if (headerStr != null && !headerStr.isEmpty()) {
                    NLabel header = rulePanel.setHeaderText(headerStr);
                    header.setFontStylePct(3, 0.8);
                }

                String calc1 = getCalculationText(firstTerm, firstTerm2, secondTerm, secondTerm2);
                String calc2 = getCalculation2Text(firstTerm, firstTerm2, secondTerm, secondTerm2);
                rulePanel.setCalculationText(calc1);
                rulePanel.setCalculation2Text(calc2);
            }

            // The result is rounded by the spread, with the flag set when selling. It is displayed
            // and stored only if every leg's terms are complete.
            if (result.isPresent()) {
                // apply rounding
                result = Optional.of(spread.round(result.get(), !isBuyingSpread));
                // TODO add truncate to remove extra digits?
                if (terms.isComplete) {
                    rulePanel.setResult(Double.valueOf(result.get().doubleValue()));
                    inTheMoneyPriceAttribute.setValueQuietly(result.get().doubleValue());
                }
            } else {
                // A missing result means one of the sums or the subclass validity check failed.
                rulePanel.setResult("Insufficient liquidity for one or more legs");
            }

            // Ticks away is computed only when a panel exists and the terms are complete.
            if (ticksAwayPanel == null) {
                // no more work to do
            } else if (terms.isComplete) {
                // figure ticks away per leg
                Log.calc(this, "-- ticks away for ticket");
                try {
                    BigDecimal spreadPrice = MultiLegEntity.getBigDecimal(priceField.getDouble());
                    Log.calc(this, "Spread price: %s, mkt price:  %s", spreadPrice, result.orElse(BigDecimal.ZERO));

                    // When there is no result, or the entered price equals the market price
                    // exactly, each leg shows its market price snapped to a tick instead of a
                    // solved price.
                    boolean zeroOutTicksAway = ( !result.isPresent() || spreadPrice.compareTo(result.get())==0 ); // zero out ticks away if spread priced at mkt

                    // The subclass turns the entered spread price into the starting value for the
                    // per-leg solve.
                    spreadPrice = getTicksAwayStartPrice(spreadPrice, isBuyingSpread);

                    for (int i=0; i<legCount; i++) {
                        PairsLeg leg = getModel(false).getLeg(i);

                        if ( !result.isPresent() ) {
                            ticksAwayPanel.setRow(leg, isBuyingSpread, Optional.empty(), Optional.empty());
                        } else {
                            try {   // catch liquidity exceptions and allow other legs to be priced
                                boolean isBuy = leg.isBuySide();
                                // A buying leg is priced from its ask terms, and a selling leg
                                // from its bid terms.
                                MultiLegSpread.LegTerms t = isBuy ? terms.asks.get(i) : terms.bids.get(i);

                                // Returning here leaves the remaining legs' rows untouched and
                                // also skips the closing log line.
                                if (t == null) return; // no more ticks away is shown so exit

                                // With no result, every row is set empty, so this branch handles
                                // only a spread priced exactly at the market.
                                if (zeroOutTicksAway) {
                                    // add next increment if price rounded away from mkt
                                    BigDecimal increment = isYieldTicket() ? BigDecimal.ONE : MultiLegEntity.getBigDecimal(leg.getSymbolData().getTickIncrement(t.price.get().doubleValue()));
                                    BigDecimal remainder = t.price.get().remainder(increment);
                                    BigDecimal price = t.price.get();
                                    // Example: price 100.37 with increment 0.25 leaves remainder
                                    // 0.12, so 0.025 is added, giving 100.395. The panel rounding
                                    // below then moves this off-tick price away from the market.
                                    if (remainder.compareTo(BigDecimal.ZERO) != 0) {
                                        // price is not at tick increment so round up
                                        // buy and sell buttons can be switched - we won't know exactly what user wants - so round both buy and sell
                                        price = price.add(increment.divide(BigDecimal.TEN, 15, RoundingMode.HALF_UP));
                                    }

                                    if (isYieldTicket()) {
                                        ticksAwayPanel.setRow(leg.getLegNum(), leg.getSymbolData().getDisplaySymbolString(), price, increment, BigDecimal.ZERO, BigDecimal.ZERO);
                                    } else {
                                        price = ticksAwayPanel.getPriceRoundedAwayFromMarket(leg, isBuyingSpread, price, t.price.get());
                                        ticksAwayPanel.setRow(leg.getLegNum(), leg.getSymbolData().getDisplaySymbolString(), price, increment, 0, BigDecimal.ZERO, leg.getSymbolData().getServerPriceBase(), leg.getSymbolData().getDisplayPriceBase());
                                    }

                                } else {
                                    // The leg price starts from the spread price, then each other
                                    // leg's contribution is added and the sum is divided by this
                                    // leg's factor. Example: start 10 plus contributions 2 and -3
                                    // gives 9, and 9 divided by a factor of 3 is 3.
                                    BigDecimal price = getTicksAwayLegStartPrice(spreadPrice, t.isBuy);
                                    StringBuilder sb = new StringBuilder("Leg " + i + ": " + (isBuy ? "Buy " : "Sell ") +
                                            leg.getSymbolData().getDisplaySymbolString() + ": ");
                                    // The formatter writes into sb, which builds one trace line
                                    // per leg for Log.calc.
                                    Formatter f = new Formatter(sb);
                                    f.format("price: = %.8f ", price);

                                    for (int j = 0; j < legCount; j++) {
                                        if (i != j) {
                                            PairsLeg leg0 = getModel(false).getLeg(j);
                                            boolean isBuy0 = leg0.isBuySide();
                                            MultiLegSpread.LegTerms t0 = isBuy0 ? terms.asks.get(j) : terms.bids.get(j);
                                            // Any other leg without terms makes this leg
                                            // unpriceable. The exception is caught below, and the
                                            // row is set empty.
                                            if (t0 == null) {
                                                throw new InsufficientLiquidityException(1, leg.getSymbolData().getDisplaySymbolString());
                                            }

                                            BigDecimal y;

                                            // That subclass needs a second set of terms: this
                                            // leg's terms taken on the other leg's side.
                                            if (this instanceof JPMMLSOILSHARESStrategyTicket) {
                                                MultiLegSpread.LegTerms t1 = isBuy0 ? terms.asks.get(i) : terms.bids.get(i);
                                                if (t1 == null) {
                                                    throw new InsufficientLiquidityException(1, leg0.getSymbolData().getDisplaySymbolString());
                                                }
                                                y = ((JPMMLSOILSHARESStrategyTicket) this).getTicksAwayLegPrice(spreadPrice, isBuyingSpread, t0, t1, isBuy, isBuy0, f);
                                            } else {
                                                y = getTicksAwayLegPrice(spreadPrice, isBuyingSpread, t0, isBuy, isBuy0, f);
                                            }

                                            price = price.add(y);
                                        }
                                    }

                                    // Divides to 15 decimal places with HALF_UP, so the factor
                                    // must be nonzero.
                                    BigDecimal adjPrice = price.divide(t.factor.get(), 15, RoundingMode.HALF_UP);
                                    f.format(" = %.8f/%.8f = %.8f  (mkt= %.8f)", price, t.factor.get(), adjPrice.doubleValue(), t.price.get());
                                    f.close();
                                    Log.calc(this, sb.toString());
                                    price = adjPrice;

                                    ticksAwayPanel.setRow(leg, isBuyingSpread, Optional.of(price), t.price);
                                }
                            } catch (InsufficientLiquidityException ile) {
                                ticksAwayPanel.setRow(leg, isBuyingSpread, Optional.empty(), Optional.empty());
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.err(this, "Error calculating ticks away", e);
                }
            }
            Log.calc(this, "-- done");
        } catch (Exception e) {
            Log.err(this, "Error calculating activation rule", e);
        }
    }

    /**
     * Grows or shrinks the reused list to exactly legCount. Example: 2 entries for 4 legs adds 2
     * new ones, each with MULTIPLIER_COUNT multipliers. 5 entries for 3 legs removes and disposes
     * the last 2.
     */
    private void checkTermsLegInfoList(int legCount) {
        while (termsLegInfoList.size() < legCount) {
            MultiLegSpread.TermsLegInfo info = new MultiLegSpread.TermsLegInfo();
            info.resetMultiplierValues(MULTIPLIER_COUNT);
            termsLegInfoList.add(info);
        }
        while (termsLegInfoList.size() > legCount) {
            int lastIndex = termsLegInfoList.size() - 1;
            MultiLegSpread.TermsLegInfo info = termsLegInfoList.remove(lastIndex);
            info.dispose();
        }
    }

    /**
     * Returns no header by default. Subclasses override it to show a header above the calculation.
     */
    protected String getRuleHeaderText() {
        return null;
    }

    /**
     * A missing attribute or value falls back to defaultIfNull. If that is null too, the result is
     * null.
     */
    private BigDecimal getTermsLegMultiplier(PairsLeg leg, String attrName, Double defaultIfNull) {
        BigDecimal bdValue = null;
        PairsAttribute attr = leg.getLegAttribute(attrName);
        if (attr != null) {
            bdValue = attr.getBigDecimal();
        }
        if (bdValue == null && defaultIfNull != null) {
            bdValue = MultiLegSpread.getBigDecimal(defaultIfNull.doubleValue());
        }

        return bdValue;
    }

    /**
     * Snaps price to a tick, then stores how many whole ticks, and what amount, it lies from
     * mktPrice in the spread's per-leg attributes.
     */
    protected void setTicksAway( MultiLegSpread multiLegSpread, int legIdx, boolean isBuy, SymbolData symbolData, BigDecimal price, BigDecimal mktPrice) {
        // calculate the number of ticks away
        final BigDecimal increment = MultiLegEntity.getBigDecimal(symbolData.getTickIncrement(price.doubleValue()));

        // Picks one of two fixed side codes to pass as roundToNextTick's bid/ask argument.
        int bidOrAsk = (isBuy ? 34 : 35);

        boolean isPassive = false;
        // The flag passed on below is true exactly when buying above the market or selling below
        // it.
        int delta = price.compareTo(mktPrice);

        // buy at  a higher price or sell at a lower price is more aggressive
        if ((isBuy && (delta > 0)) ||     // buy higher is aggressive
                (!isBuy && (delta < 0))){  // sell lower is aggressive
            isPassive = true;
        }

        try {
            price = MultiLegSpread.roundToNextTick(price, bidOrAsk, increment, MultiLegSpread.getDecimalsForTickIncrement(increment), isPassive, multiLegSpread.trace);
        } catch (Exception e) {
            Log.err(this, "exception calculating ticks away", e);
            return;
        }

        // Example: price 100.50, market 100.00, increment 0.25 gives 0.50 away, or 2 ticks. A gap
        // of 0.30 gives 1.2, which rounds to 1 tick, so the amount becomes 0.25.
        BigDecimal amountAway = price.subtract(mktPrice, MathContext.DECIMAL64);

        BigDecimal ticksAway = amountAway.divide(increment, 0, RoundingMode.HALF_UP);
        amountAway = increment.multiply(ticksAway, MathContext.DECIMAL64);

        // Tracing prints the intermediate values to standard output.
        if (multiLegSpread.trace) {
            System.out.format("mkt price: %s, rounded price: %s, ticks away: %d, amountAway: %s, increment: %s%n", mktPrice, price, ticksAway.intValue(), amountAway, increment);
        }
        setTicksAwayAttributes(multiLegSpread, legIdx, ticksAway.intValue(), amountAway.doubleValue());
    }

    private void setTicksAwayAttributes(MultiLegSpread multiLegSpread, int legIdx, int ticksAway, double amountAway) {
        // Ticks and amount are stored under two base IDs plus the leg index, one pair per leg.
        // Each attribute is created on first use and updated in place afterwards.
        LongAD ticksAD = (LongAD) multiLegSpread.getSyntheticSymbolData().getAttribute(3940 + legIdx);
        if (ticksAD == null) {
            ticksAD = new LongAD(multiLegSpread.getSyntheticSymbolData(), 3940 + legIdx);
            multiLegSpread.getSyntheticSymbolData().putAttribute(ticksAD);
        }
        ticksAD.setValue(ticksAway);

        DoubleAD amountAD = (DoubleAD) multiLegSpread.getSyntheticSymbolData().getAttribute(4040 + legIdx);
        if (amountAD == null) {
            amountAD = new DoubleAD(multiLegSpread.getSyntheticSymbolData(), 4040 + legIdx);
            multiLegSpread.getSyntheticSymbolData().putAttribute(amountAD);
        }
        amountAD.setValue(amountAway);
    }


    /**
     * Operand order follows the side: buys first when buying the spread, sells first when selling,
     * matching the operand order used in setInTheMoneyDisplay.
     */
    protected String getRuleFormulaHtmlText(boolean isBuyingSpread, String buyString, String sellString) {
        String formulaText = null;
        boolean isBuysFirst = isBuyingSpread;
        if (isBuysFirst) {
            formulaText = "<html><body>" + buyString + SPACES + getOperatorString() + SPACES + sellString + "</body></html>";
        } else {
            formulaText = "<html><body>" + sellString + SPACES + getOperatorString() + SPACES + buyString  + "</body></html>";
        }
        return formulaText;
    }

    /**
     * An empty second term shows the first term alone, without the operator.
     */
    protected String getCalculationText(String firstTerm, String firstTerm2, String secondTerm, String secondTerm2) {
        return  (secondTerm.isEmpty())
                ? firstTerm
                : firstTerm + SPACES + getOperatorString() + SPACES + secondTerm;
    }

    /**
     * Same layout as getCalculationText, but built from the second-line strings.
     */
    protected String getCalculation2Text(String firstTerm, String firstTerm2, String secondTerm, String secondTerm2) {
        return  (secondTerm.isEmpty())
                ? firstTerm2
                : firstTerm2 + SPACES + getOperatorString() + SPACES + secondTerm2;
    }

    /**
     * Resolves legs i and j from the model and applies the same per-pair pricing as the inner loop
     * of setInTheMoneyDisplay, returning leg j's contribution to leg i's price.
     */
    protected BigDecimal getTicksAwayLegPrice(boolean isBuyingSpread, MultiLegSpread.Terms terms, BigDecimal spreadPrice, int i, int j, Formatter f)  throws InsufficientLiquidityException {
        PairsLeg leg = getModel(false).getLeg(i);
        PairsLeg leg0 = getModel(false).getLeg(j);
        boolean isBuy = leg.isBuySide();
        boolean isBuy0 = leg0.isBuySide();
        BigDecimal y;

        // TODO how is the back leg handled for soil-shares?
        if (this instanceof JPMMLSOILSHARESStrategyTicket) {
            // The other leg's terms come from its own side. A missing entry is reported against
            // leg i's symbol.
            MultiLegSpread.LegTerms t0 = isBuy0 ? terms.asks.get(j) : terms.bids.get(j);
            if (t0 == null) {
                throw new InsufficientLiquidityException(1, leg.getSymbolData().getDisplaySymbolString());
            }
            // This leg's terms are taken on the other leg's side. A missing entry is reported
            // against the other leg's symbol.
            MultiLegSpread.LegTerms t1 = isBuy0 ? terms.asks.get(i) : terms.bids.get(i);
            if (t1 == null) {
                throw new InsufficientLiquidityException(1, leg0.getSymbolData().getDisplaySymbolString());
            }
            y = ((JPMMLSOILSHARESStrategyTicket) this).getTicksAwayLegPrice(spreadPrice, isBuyingSpread, t0, t1, isBuy, isBuy0, f);
        } else {
            MultiLegSpread.LegTerms t0 = isBuy0 ? terms.asks.get(j) : terms.bids.get(j);
            if (t0 == null) {
                throw new InsufficientLiquidityException(1, leg.getSymbolData().getDisplaySymbolString());
            }
            y = getTicksAwayLegPrice(spreadPrice, isBuyingSpread, t0, isBuy, isBuy0, f);
        }
        return y;
    }

}
