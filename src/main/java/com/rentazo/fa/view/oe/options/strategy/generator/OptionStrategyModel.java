/*
 * Keeps the legs of a multi-leg option order and derives spread bid, ask, mid and market prices
 * from the legs' quotes, each in a plain and a ratio-weighted form. The leg mutators call
 * setLimitPriceInitialized(false), and that call itself reruns calculatePrices. calculatePrices
 * returns early unless every leg has a fully requested symbol and a side. Otherwise it stores the
 * formatted prices, picks a limit price from the global spread price default, and decides credit
 * or debit from the sign. It then sends an OptionStrategyLimitPriceChangeEvent to each registered
 * ChangeListener.
 */
package com.rentazo.fa.view.oe.options.strategy.generator;

import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyEquityLeg;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyLeg;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyLimitPriceChangeEvent;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyOptionLeg;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OptionStrategyModel {
    public static enum StrikeLockType {BOTH, BODY, NONE}

    StrikeLockType strikeLockType = StrikeLockType.NONE;
    private String name = null;
    private boolean sameExpirationForLegs = true;
    private List<OptionStrategyLeg> legList = new ArrayList<>();
    private Vector<ChangeListener> changeListeners = new Vector<>();
    /**
     * Only stored, copied and printed in toString here; it plays no part in the price calculation.
     */
    private int greatestCommonDenominator; // quantity ratio
    private String underlyerString;
    /**
     * False until a calculation that sends an event also knows credit or debit; while false, the
     * event reports an initial value. It is cleared by every leg-list mutation and whenever the
     * leg symbols differ from previousSymbols.
     */
    private boolean isLimitPriceInitialized = false;
    /**
     * True when the last full calculation produced a ratio market price, meaning every leg had the
     * quote needed to cross it.
     */
    private boolean isMarketPriceComplete = false;
    /**
     * Sign of the chosen spread price: positive sums mean net money received, because buy legs are
     * subtracted and sell legs added.
     */
    private boolean isCredit = true;

    private static final String EMPTY = "";
    public static final String BID = "BID";
    public static final String ASK = "ASK";
    public static final String MID = "MID";
    public static final String MARKET = "MKT";

    // calculated lmt prices
    private String bidString = EMPTY;
    private String askString = EMPTY;
    private String midString = EMPTY;
    /**
     * Ratio variants multiply each leg's quote by its ratio, with an equity leg's ratio first
     * divided by the contract size; a NaN sum is stored as the empty string.
     */
    private String bidRatioString = EMPTY;
    private String askRatioString = EMPTY;
    private String midRatioString = EMPTY;

    /**
     * Cost of crossing every leg (buy at ask, sell at bid); NaN marks a missing quote internally,
     * and the getters turn it into 0.
     */
    private double marketPrice = Double.NaN;
    private double marketRatioPrice = Double.NaN;
    // Copy of the limit price computed by the last calculatePrices call, for unit tests.
    private String lastCalculatedLimitPriceForUnitTests = EMPTY;
    /**
     * At least two and at most four decimals: 1.5 gives "1.50", 1.23456 gives "1.2346", and a
     * negative sum keeps its minus sign, as in "-0.70".
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.00##");
    // leg symbols at the last calculation; a change resets the limit price initialization
    private String previousSymbols;

    public OptionStrategyModel() { }

    public OptionStrategyModel(int initialLegCount, int initialEquityLegCount) {
        this.createLegList(initialLegCount, initialEquityLegCount);
    }

    public OptionStrategyModel(String name, int initialOptionLegCount, int initialEquityLegCount) {
        this.createLegList(initialOptionLegCount, initialEquityLegCount);
        this.setName(name);
    }

    /**
     * Option and equity legs are copied through their own copy constructors, while any other leg
     * type is logged and dropped. Change listeners and the unit-test limit price are not carried
     * over; the new model starts with no listeners.
     */
    public OptionStrategyModel(OptionStrategyModel model) {
        this.name = model.name;
        strikeLockType = model.strikeLockType;
        sameExpirationForLegs = model.sameExpirationForLegs;
        for (OptionStrategyLeg leg : model.getLegs()) {
            OptionStrategyLeg copy = null;
            if (leg instanceof OptionStrategyOptionLeg) {
                copy = new OptionStrategyOptionLeg((OptionStrategyOptionLeg) leg);
            } else if (leg instanceof OptionStrategyEquityLeg) {
                copy = new OptionStrategyEquityLeg((OptionStrategyEquityLeg) leg);
            } else {
                StringOut.println("Unsupported option strategy leg type: " + leg.getClass().getName());
            }
            if (copy != null) {
                legList.add(copy);
            }
        }
        greatestCommonDenominator = model.greatestCommonDenominator;
        underlyerString = model.underlyerString;
        isLimitPriceInitialized = model.isLimitPriceInitialized;
        isMarketPriceComplete = model.isMarketPriceComplete;
        isCredit = model.isCredit;
        bidString = model.bidString;
        askString = model.askString;
        midString = model.midString;
        bidRatioString = model.bidRatioString;
        askRatioString = model.askRatioString;
        midRatioString = model.midRatioString;
        marketPrice = model.marketPrice;
        marketRatioPrice = model.marketRatioPrice;
        previousSymbols = model.previousSymbols;
    }

    public String getName() {
        return name;
    }

    /**
     * A null name is stored as the empty string, so getName never returns null after this call.
     */
    public void setName(String name) {
        if (name == null) {
            name = "";
        }
        this.name = name;
    }

    /**
     * Option legs come first, numbered from 1, then equity legs numbered again from 1, so two
     * options and one equity give leg numbers 1, 2, 1. The flag reset, and the recalculation it
     * triggers, run before the list is replaced.
     */
    public void createLegList(int optionCount, int equityCount) {
        setLimitPriceInitialized(false);
        legList = new ArrayList<OptionStrategyLeg>();
        for (int i = 0; i < optionCount; i++) {
            OptionStrategyLeg leg = new OptionStrategyOptionLeg();
            leg.setLegNum(i + 1);
            legList.add(leg);
        }
        for (int i = 0; i < equityCount; i++) {
            OptionStrategyLeg leg = new OptionStrategyEquityLeg();
            leg.setLegNum(i + 1);
            legList.add(leg);
        }
    }

    /**
     * Returns the live list itself; changes made through it skip the flag reset and the
     * renumbering the mutators do.
     */
    public List<OptionStrategyLeg> getLegs() {
        return legList;
    }

    /**
     * A null argument becomes an empty list; otherwise the given list object itself is kept, so
     * the caller's later changes show up in the model.
     */
    public void setLegs(List<OptionStrategyLeg> legs) {
        setLimitPriceInitialized(false);
        if (legs == null) {
            legs = new ArrayList<OptionStrategyLeg>();
        }
        this.legList = legs;
    }

    public int getLegCount() {
        return legList.size();
    }

    /**
     * Returns the zero-based index of the new leg while setting its leg number one higher: on a
     * two-leg model it returns 2 and numbers the leg 3.
     */
    public int addLeg(OptionStrategyLeg leg) {
        setLimitPriceInitialized(false);
        int legIndex = legList.size();
        leg.setLegNum(legIndex + 1);
        legList.add(leg);
        return legIndex;
    }

    /**
     * ArrayList.add throws IndexOutOfBoundsException for an index outside 0..size; on success
     * every leg is renumbered.
     */
    public void addLeg(int index, OptionStrategyLeg leg) {
        setLimitPriceInitialized(false);
        legList.add(index, leg);
        this.resetLegNumbers();
    }

    /**
     * An out-of-range index returns null and leaves the list unchanged, though the flag reset and
     * recalculation have already run.
     */
    public OptionStrategyLeg removeLeg(int legIndex) {
        setLimitPriceInitialized(false);
        OptionStrategyLeg leg = null;
        if ((legIndex >= 0) && (legIndex < legList.size())) {
            leg = legList.remove(legIndex);
            this.resetLegNumbers();
        }
        return leg;
    }

    /**
     * Numbers all legs 1..n in list order regardless of leg type, unlike createLegList, which
     * restarts numbering for equity legs.
     */
    private void resetLegNumbers() {
        int legNum = 1;
        for (OptionStrategyLeg leg : legList) {
            leg.setLegNum(legNum);
            legNum++;
        }
    }

    public OptionStrategyLeg getLeg(int legIndex) {
        if ((legIndex >= 0) && (legIndex < legList.size())) { return legList.get(legIndex); } else { return null; }
    }

    public void addChangeListener(ChangeListener changeListener) {
        changeListeners.add(changeListener);
    }

    public void removeChangeListener(ChangeListener changeListener) {
        changeListeners.remove(changeListener);
    }

    /**
     * Each listener gets its own ChangeEvent. A listener that adds or removes listeners inside
     * stateChanged makes the Vector iterator throw ConcurrentModificationException.
     */
    public void firePropertyChanged(Object source) {
        if (source == null) {
            source = this;
        }
        for (ChangeListener changeListener : changeListeners) {
            changeListener.stateChanged(new ChangeEvent(source));
        }
    }

    public StrikeLockType getStrikeLockType() {
        return strikeLockType;
    }

    public void setStrikeLockType(StrikeLockType strikeLockType) {
        this.strikeLockType = strikeLockType;
    }

    /**
     * Leg symbols are cleared even when the listener is null; only the listener removal depends on
     * it.
     */
    public void close(ChangeListener changeListener) {
        // remove the model listener
        if (changeListener != null) {
            this.removeChangeListener(changeListener);
        }

        // remove listeners for the legs
        List<OptionStrategyLeg> legList = this.getLegs();
        for (OptionStrategyLeg leg : legList) {
            if (changeListener != null) {
                leg.removeChangeListener(changeListener);
            }
            leg.setSymbol((String) null);
        }
    }

    public boolean isSameExpirationForLegs() {
        return sameExpirationForLegs;
    }

    public void setSameExpirationForLegs(boolean sameExpirationForLegs) {
        this.sameExpirationForLegs = sameExpirationForLegs;
    }

    public int getGreatestCommonDenominator() {
        return this.greatestCommonDenominator;
    }

    public void setGreatestCommonDenominator(int greatestCommonDenominator) {
        this.greatestCommonDenominator = greatestCommonDenominator;
    }

    public String getUnderlyerString() {
        return underlyerString;
    }

    public void setUnderlyerString(String underlyerString) {
        this.underlyerString = underlyerString;
    }

    @Override
    public String toString() {
        StringBuffer sbuf = new StringBuffer("Spreads Model " + this.hashCode() + ":\r\n");
        sbuf.append("\r\n");
        sbuf.append("Quantity (GCD): " + this.getGreatestCommonDenominator() + "\r\n");
        sbuf.append("\r\n");
        sbuf.append("Legs: ");
        for (OptionStrategyLeg leg : legList) {
            sbuf.append(leg.toString() + "\r\n");
        }
        return sbuf.toString();
    }

    public boolean hasStockLeg() {
        for (OptionStrategyLeg leg : legList) {
            if (leg instanceof OptionStrategyEquityLeg) {
                return true;
            }
        }
        return false;
    }

    public OptionStrategyEquityLeg getStockLeg() {
        for (OptionStrategyLeg leg : legList) {
            if (leg instanceof OptionStrategyEquityLeg) {
                return (OptionStrategyEquityLeg) leg;
            }
        }
        return null;
    }

    /**
     * Same as calculatePrices(true): listeners receive a limit-price event whenever the legs are
     * ready.
     */
    public void calculatePrices() {
        calculatePrices(true);
    }

    public void calculatePrices(boolean updateLimitPrice) {
        boolean loud = false;
        if (loud) StringOut.println("\r\nlimit price calcs--");

        // we use spdAsk and spdBid to keep track of the un-weighted sums.
        double spdBid = 0;
        double spdAsk = 0;
        // spdMid is running total of leg mids
        double spdMid = 0;

        double ratioWeightedBid = 0;
        double ratioWeightedAsk = 0;
        double ratioWeightedMid = 0;
        boolean ratioWeightedBidErrored = false;
        boolean ratioWeightedAskErrored = false;

        // we determine if the spread is a debit or credit using the symbol
        // side.
        isCredit = true;

        // good faith value of the spread if we just blasted thru the bid
        marketPrice = 0.0;
        // ratio-weighted version of the market price
        marketRatioPrice = 0.0;

        // Reset before the readiness check, so an early return leaves empty price strings, market
        // prices of 0.0, isMarketPriceComplete false, and sends no event.
        bidString = EMPTY;
        askString = EMPTY;
        midString = EMPTY;
        bidRatioString = EMPTY;
        askRatioString = EMPTY;
        midRatioString = EMPTY;
        lastCalculatedLimitPriceForUnitTests = EMPTY;

        isMarketPriceComplete = false;

        // test to see if all legs contain a ratio value that is not zero
        boolean ratioComplete = true;

        // previousSymbols starts as null, and showSymbols never returns null, so the first
        // calculation always clears the initialized flag.
        if (!showSymbols().equals(previousSymbols)) {
            isLimitPriceInitialized = false;
        }

        // smallest option leg ratio
        double minRatio = Double.MAX_VALUE;

        List<OptionStrategyLeg> legList = getLegs();

        // The first option leg with a symbol supplies the contract size, or 100 without one.
        // Dividing an equity ratio by it makes, for example, 100 shares against a 100-share
        // contract weigh 1.0, like one option contract.
        OptionStrategyLeg optionLeg = legList.stream()
                .filter(l -> l instanceof OptionStrategyOptionLeg && l.getSymbol() != null)
                .findFirst()
                .orElse(null);
        double contrSize = optionLeg == null ? 100 : SymbolDataUtil.getContractSizeDouble(optionLeg.getSymbol());

        boolean ready = true;
        // Every leg needs a symbol with isRequestCompleteBasic true and a side set; an empty leg
        // list passes and yields zero sums.
        for (OptionStrategyLeg leg : legList) {
            if (leg.getSymbol() != null && leg.getSymbol().isRequestCompleteBasic()) {
                if (leg.getSide() == null) {
                    if (loud) StringOut.println("limit price calcs-- symbol side not set: " + leg.getSymbol());
                    ready = false;
                }
            } else {
                if (loud) StringOut.println("limit price calcs-- symbol not complete: " + leg.getSymbol());
                ready = false;
            }
        }
        if (!ready) {
            if (loud) StringOut.println("limit price calcs-- symbol(s) not ready");
            return;
        }

        for (OptionStrategyLeg leg : legList) {
            if (loud) StringOut.println("leg: " + leg.toString());
            boolean isOption = true;
            double ratio = leg.getRatio();
            if (leg instanceof OptionStrategyEquityLeg) {
                ratio /= contrSize;
                isOption = false;
            }
            if (leg.getSide() == null) {
                ratioWeightedAskErrored = true;
                ratioWeightedBidErrored = true;
                continue;
            } else {
                // The sums below treat any side other than BUY as a sell.
                boolean isBuyLeg = leg.getSide().equalsIgnoreCase("BUY");
                boolean isSellLeg = leg.getSide().equalsIgnoreCase("SELL");

                // A buy leg without an ask, or a sell leg without a bid, spoils the ask-side sums;
                // the reverse case spoils the bid side. The flags stay set, so later legs stop
                // adding to that sum.
                if (isBuyLeg && leg.getAsk().isNaN() || isSellLeg && leg.getBid().isNaN()) {
                    ratioWeightedAskErrored = true;
                } else if (isBuyLeg && leg.getBid().isNaN() || isSellLeg && leg.getAsk().isNaN()) {
                    ratioWeightedBidErrored = true;
                }

                double legPrice = Double.NaN;
                double legRatioPrice = Double.NaN;
                // Worked example with ratios of 1: buy a leg quoted 1.00/1.20 and sell one quoted
                // 0.40/0.50. The ask sum is -1.20 + 0.40 = -0.80, the bid sum is -1.00 + 0.50 =
                // -0.50, and the mid sum is -1.10 + 0.45 = -0.65, all debits.
                if (isBuyLeg) {
                    if (!ratioWeightedAskErrored) {
                        spdAsk -= leg.getAsk();
                        ratioWeightedAsk -= (ratio * leg.getAsk());
                    }
                    if (!ratioWeightedBidErrored) {
                        spdBid -= leg.getBid();
                        ratioWeightedBid -= (ratio * leg.getBid());
                    }
                    // The market price crosses the leg, so a buy pays the ask and a sell takes the
                    // bid.
                    if (!leg.getAsk().isNaN()) {
                        legPrice = -1.0 * leg.getAsk();
                        legRatioPrice = -1.0 * (ratio * leg.getAsk());
                    }
                } else {
                    if (!ratioWeightedBidErrored) {
                        spdBid += leg.getAsk();
                        ratioWeightedBid += (ratio * leg.getAsk());
                    }
                    if (!ratioWeightedAskErrored) {
                        spdAsk += leg.getBid();
                        ratioWeightedAsk += (ratio * leg.getBid());
                    }
                    if (!leg.getBid().isNaN()) {
                        legPrice = leg.getBid();
                        legRatioPrice = ratio * leg.getBid();
                    }
                }

                // Mids are added only while neither side has errored, so one missing quote stops
                // all later mid additions.
                if (!ratioWeightedAskErrored && !ratioWeightedBidErrored) {
                    if (isBuyLeg) {
                        spdMid -= (leg.getBid() + leg.getAsk()) / 2.0;
                        ratioWeightedMid -= ratio * ((leg.getBid() + leg.getAsk()) / 2.0);
                    } else {
                        spdMid += (leg.getBid() + leg.getAsk()) / 2.0;
                        ratioWeightedMid += ratio * ((leg.getBid() + leg.getAsk()) / 2.0);
                    }
                }

                // Once any leg lacks its crossing quote, both market prices become NaN, and the
                // else-if keeps them NaN for the remaining legs.
                if (Double.isNaN(legPrice)) {
                    marketPrice = Double.NaN;
                    marketRatioPrice = Double.NaN;
                } else if (!Double.isNaN(marketPrice)) {
                    marketPrice += legPrice;
                    marketRatioPrice += legRatioPrice;
                }
                if (loud) {
                    StringOut.println("leg price: " + legPrice + " ratio price: " + legRatioPrice + " (" + ratio + ")");
                    StringOut.println("market price: " + marketPrice + " market ratio price: " + marketRatioPrice);
                }
                // Tests the raw ratio, so any leg with a zero ratio, equity included, turns off
                // the cent rounding. Only option legs feed minRatio.
                if ((leg.getRatio() == 0)) {
                    ratioComplete = false;
                } else if (isOption) {
                    if (ratio < minRatio) {
                        minRatio = ratio;
                    }
                }
            }
        }

        // An ask-side error also clears mid and market. A bid-side error clears bid and mid but
        // leaves the market prices as summed.
        if (ratioWeightedAskErrored) {
            if (loud) StringOut.println("limit price calcs-- ratioWeightedAsk Errored");
            spdAsk = ratioWeightedAsk = Double.NaN;
            spdMid = ratioWeightedMid = Double.NaN;
            marketPrice = Double.NaN;
            marketRatioPrice = Double.NaN;
        }
        if (ratioWeightedBidErrored) {
            if (loud) StringOut.println("limit price calcs-- ratioWeightedBid Errored");
            spdBid = ratioWeightedBid = Double.NaN;
            ratioWeightedMid = Double.NaN;
            spdMid = Double.NaN;
        }

        bidString = Double.isNaN(spdBid) ? EMPTY : priceFormat.format(spdBid);
        askString = Double.isNaN(spdAsk) ? EMPTY : priceFormat.format(spdAsk);
        midString = Double.isNaN(spdMid) ? EMPTY : priceFormat.format(spdMid);
        bidRatioString = Double.isNaN(ratioWeightedBid) ? EMPTY : priceFormat.format(ratioWeightedBid);
        askRatioString = Double.isNaN(ratioWeightedAsk) ? EMPTY : priceFormat.format(ratioWeightedAsk);
        midRatioString = Double.isNaN(ratioWeightedMid) ? EMPTY : priceFormat.format(ratioWeightedMid);

        // check for user preference price
        boolean prefLimitPriceEmpty = false;
        double limitPrice;
        // An aggressive default takes the ratio ask, passive takes the ratio bid, and mid takes
        // the ratio mid. Any other value leaves the limit price NaN.
        String defaultPrice = getInitialPriceDefault();
        if (OrderEntryStrings.OPTION_SPREADS_PRICE_AGGRESSIVE.equalsIgnoreCase(defaultPrice)) {
            limitPrice = ratioWeightedAsk;
        } else if (OrderEntryStrings.OPTION_SPREADS_PRICE_PASSIVE.equalsIgnoreCase(defaultPrice)) {
            limitPrice = ratioWeightedBid;
        } else if (OrderEntryStrings.OPTION_SPREADS_PRICE_MID.equalsIgnoreCase(defaultPrice)) {
            limitPrice = ratioWeightedMid;
        } else {
            prefLimitPriceEmpty = true;
            limitPrice = Double.NaN;
        }
        lastCalculatedLimitPriceForUnitTests = EMPTY;

        // Sign source, in order: limit price, ratio market price, ratio ask, ratio bid. In the
        // example above with the mid default, -0.65 gives a debit. With no usable value the result
        // is credit, and isCreditDebitKnown is false.
        boolean isCreditDebitKnown = true;
        if (!Double.isNaN(limitPrice)) {
            if (loud) StringOut.println("limit price calcs-- using limitPrice to determine credit/debit");
            isCredit = limitPrice > 0;
        } else if (!Double.isNaN(marketRatioPrice)) {
            if (loud) StringOut.println("limit price calcs-- using marketRatioPrice to determine credit/debit");
            isCredit = marketRatioPrice > 0;
        } else if (!Double.isNaN(ratioWeightedAsk)) {
            if (loud) StringOut.println("limit price calcs-- using ratioWeightedAsk to determine credit/debit");
            isCredit = ratioWeightedAsk > 0;
        } else if (!Double.isNaN(ratioWeightedBid)) {
            if (loud) StringOut.println("limit price calcs-- using ratioWeightedBid to determine credit/debit");
            isCredit = ratioWeightedBid > 0;
        } else {
            if (loud) StringOut.println("limit price calcs-- using default credit");
            isCredit = true;
            isCreditDebitKnown = false;
        }

        // The sign now lives in isCredit, so the prices become magnitudes, for example -0.65
        // becomes 0.65; NaN stays NaN.
        marketPrice = Math.abs(marketPrice);
        marketRatioPrice = Math.abs(marketRatioPrice);
        limitPrice = Math.abs(limitPrice);

        // for the floor, we add a small number such that prices like
        // 1.99999 are rounded to 2.0
        if (ratioComplete && minRatio < Integer.MAX_VALUE) {
            if (!Double.isNaN(marketRatioPrice)) {
                marketRatioPrice = Math.floor(100.0 * (marketRatioPrice + 0.005)) / 100.0;
            }
            if (!Double.isNaN(limitPrice)) {
                limitPrice = Math.floor(100.0 * (limitPrice + 0.005)) / 100.0;
            }
        }

        isMarketPriceComplete = !Double.isNaN(marketRatioPrice);
        lastCalculatedLimitPriceForUnitTests = Double.isNaN(limitPrice) ? EMPTY : priceFormat.format(limitPrice);
        if (loud) StringOut.println("limit price calcs-- isMarketPriceComplete=" + isMarketPriceComplete);

        if (loud) StringOut.println("limit price calcs-- before calc updates:  isLimitPriceInitialized=" + isLimitPriceInitialized);

        // The snapshot is taken only after a full calculation, so an early return keeps the older
        // one for the next comparison.
        previousSymbols = showSymbols();

        // isInitialValue is true for the first event since a reset. The flag becomes true only
        // once credit or debit is known, so events keep reporting an initial value until some
        // price exists. The event's limit price may be NaN. One listener's exception is logged so
        // the others still receive the event.
        if (updateLimitPrice) {
            boolean isInitialValue = !isLimitPriceInitialized;
            if (!isLimitPriceInitialized) isLimitPriceInitialized = isCreditDebitKnown;
            if (loud) StringOut.println("limit price calcs-- after calc updates:  isLimitPriceInitialized=" + isLimitPriceInitialized);
            OptionStrategyLimitPriceChangeEvent evt = new OptionStrategyLimitPriceChangeEvent(this, limitPrice, isCredit, isInitialValue);
            for (ChangeListener changeListener : changeListeners) {
                try {
                    changeListener.stateChanged(evt);
                } catch (Exception e) {
                    StringOut.println("Exception publishing limit price update " + e + ", listener= " + changeListener.getClass().getSimpleName());
                }
            }
        }
        if (loud) StringOut.println("limit price calcs \n isMarketPriceComplete: " + isMarketPriceComplete + "\n bid: " + bidString + ", ratio: " + bidRatioString + "\n ask: " + askString + ", ratio: " + askRatioString + "\n mid: " + midString + ", ratio: " + midRatioString + "\n mkt: " + (Double.isNaN(marketPrice) ? "NaN" : priceFormat.format(marketPrice)) + "\n ratio: " + (Double.isNaN(marketRatioPrice) ? "NaN" : priceFormat.format(marketRatioPrice)) + (isCredit ? "  credit" : "  debit"));
    }

    public String getBidString() {
        return bidString;
    }

    public String getAskString() {
        return askString;
    }

    public String getMidString() {
        return midString;
    }

    public String getBidRatioString() {
        return bidRatioString;
    }

    public String getAskRatioString() {
        return askRatioString;
    }

    public String getMidRatioString() {
        return midRatioString;
    }

    public double getMarketPrice() {
        return (Double.isNaN(marketPrice) ? 0 : marketPrice);
    }

    public double getMarketRatioPrice() {
        return (Double.isNaN(marketRatioPrice) ? 0 : marketRatioPrice);
    }

    /**
     * MARKET returns a boxed Double, while the other names return a String; an unknown name logs
     * and returns null, and a null name throws NullPointerException.
     */
    public Object get(String fieldName, boolean useRatio) {
        if (fieldName.equals(MARKET)) {
            return (useRatio ? getMarketRatioPrice() : getMarketPrice());
        } else if (fieldName.equals(ASK)) {
            return (useRatio ? getAskRatioString() : getAskString());
        } else if (fieldName.equals(BID)) {
            return (useRatio ? getBidRatioString() : getBidString());
        } else if (fieldName.equals(MID)) {
            return (useRatio ? getMidRatioString() : getMidString());
        } else {
            StringOut.println("Unsupported field name in OptionStrategyModel");
            return null;
        }
    }

    public boolean isMarketPriceComplete() {
        return isMarketPriceComplete;
    }

    /**
     * The recalculation may set the flag back to false when the leg symbols changed, or to true
     * once credit or debit becomes known.
     */
    public void setLimitPriceInitialized(boolean isLimitPriceInitialized) {
        this.isLimitPriceInitialized = isLimitPriceInitialized;
        calculatePrices();
    }

    String getLastCalculatedLimitPriceForUnitTests() {
        return lastCalculatedLimitPriceForUnitTests;
    }

    public boolean isCredit() {
        return isCredit;
    }

    public void setCredit(boolean isCredit) {
        this.isCredit = isCredit;
    }

    /**
     * Each leg's display string followed by a space; calculatePrices compares this text with
     * previousSymbols to detect a changed leg.
     */
    public String showSymbols() {
        StringBuffer sbuf = new StringBuffer();
        for (OptionStrategyLeg leg : legList) {
            sbuf.append(leg.getSymbolDisplayString() + " ");
        }
        return sbuf.toString();
    }

    /**
     * An empty or NONE setting for "option.spread.price" maps to OPTION_SPREADS_PRICE_EMPTY. Any
     * value other than the aggressive, passive or mid strings leaves the limit price NaN.
     */
    String getInitialPriceDefault() {
        String result = OEUtil.getGlobalOrderTicketPriceDefaults().get("option.spread.price");
        return (Util.isEmpty(result) || OrderEntryStrings.NONE_STRING.equalsIgnoreCase(result)) ?
                OrderEntryStrings.OPTION_SPREADS_PRICE_EMPTY :
                result;
    }
}
