/*
 * Holds the data for one leg of a multi-leg spread: symbol, exchange, order ratio, FX rate,
 * multipliers and the leg's ask and bid depth entries. Entries are added, replaced or removed by
 * their aggrNum through addEntry, changeEntry and removeEntry. getAsks and getBids return sorted
 * copies, so consumers such as Block can use them up without changing the stored lists.
 * getCombinedMultiplier needs an FX rate and caches its product after the first successful call.
 */
package com.rentazo.fa.data.dob.mls;

import com.google.common.collect.Lists;
import com.rentazo.fa.data.dob.mls.fx.FXRate;
import com.rentazo.util.Util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LegData {
    private final int legIndex;
    private final String symbol;
    private final int exchange;
    private final FXRate fxRate;
    private final BigDecimal orderRatio;

    /**
     * Filled with a copy of the constructor's list, so later changes to the caller's list are not
     * seen here.
     */
    private List<BigDecimal> multipliers = new ArrayList<BigDecimal>();
    /**
     * When true, the FX rate is left out of the combined multiplier.
     */
    private boolean fxRateHandled = false;

    private final boolean isBuyLeg;

    private final List<MLSDobEntry> asks, bids;

    /**
     * Stays null until getCombinedMultiplier first computes it; nothing shown here clears it.
     */
    private BigDecimal combinedMultiplier = null;

    LegData(final int legIndex, final String symbol, final String exchange,
            final BigDecimal orderRatio, final List<BigDecimal> inMultipliers,
            final FXRate fxRate, boolean fxRateHandled, boolean isBuyLeg) {
        this.legIndex = legIndex;
        this.symbol = symbol;
        // An empty exchange becomes 0; otherwise it must parse as an integer, or Integer.valueOf
        // throws NumberFormatException.
        this.exchange = Util.isEmpty(exchange) ? 0 : Integer.valueOf(exchange);
        this.orderRatio = orderRatio;
        this.multipliers.addAll(inMultipliers);
        this.fxRate = fxRate;
        this.fxRateHandled = fxRateHandled;
        this.isBuyLeg = isBuyLeg;

        this.asks = Lists.newArrayList();
        this.bids = Lists.newArrayList();


    }

    public int getLegIndex() {
        return this.legIndex;
    }


    public BigDecimal getOrderRatio() {
        return orderRatio;
    }

    public boolean isBuyLeg() {
        return isBuyLeg;
    }

    public String getSymbol() {
        return this.symbol;
    }

    public boolean isCalculatable() {
        return this.fxRate.hasRate();
    }

    public int getExchange() {
        return this.exchange;
    }

    /**
     * Throws whenever the rate is absent, even when fxRateHandled would leave it out. Example:
     * rate 1.1 with multipliers 100 and 0.5 gives 55, each step rounded to 16 digits by DECIMAL64.
     */
    public BigDecimal getCombinedMultiplier() throws IllegalStateException {
        if (!this.fxRate.getRate().isPresent()) {
            throw new IllegalStateException("No FX rate for " + this.symbol + " (" + this.fxRate.hashCode() + ")");
        }

        if (this.combinedMultiplier == null) {
            BigDecimal factor = BigDecimal.ONE;

            if (!this.fxRateHandled) {
                factor = factor.multiply(this.fxRate.getRate().get(), MathContext.DECIMAL64);
            }

            for (final BigDecimal multiplier : this.multipliers) {
                factor = factor.multiply(multiplier, MathContext.DECIMAL64);
            }

            this.combinedMultiplier = factor;
        }

        return this.combinedMultiplier;
    }

    /**
     * returns a list of the ask entries from this data; the list is sorted by
     * price in ascending order and FIFO for enries with the same price.
     *
     * @return a list of ask entries
     */
    public List<MLSDobEntry> getAsks() {
        // Collections.sort is stable, which is what keeps same-price entries in insertion order.
        List<MLSDobEntry> asks = getDeepCopy(true);
        Collections.sort(asks, AskComparator.INSTANCE);
        return asks;
    }

    /**
     * returns a list of the bid entries from this data; the list is sorted by
     * price in descending order and FIFO for enries with the same price.
     *
     * @return a list of bid entries
     */
    public List<MLSDobEntry> getBids() {
        List<MLSDobEntry> bids = getDeepCopy(false);
        Collections.sort(bids, BidComparator.INSTANCE);
        return bids;
    }

    /**
     * isSell selects the asks; the other side is the bids. Each entry is copied through copy(), so
     * callers get their own entry objects.
     */
    private List<MLSDobEntry> getDeepCopy(boolean isSell) {
        List<MLSDobEntry> copies = Lists.newArrayList();
        List<MLSDobEntry> entries = isSell ? this.asks : this.bids;

        for (MLSDobEntry entry : entries) {
            copies.add((MLSDobEntry) entry.copy());
        }

        return copies;
    }

    /**
     * Any stored entry with the same aggrNum is removed first, so this acts as a replace, and the
     * new entry goes to the end, behind older entries at the same price. A null entry is ignored.
     */
    public void addEntry(final MLSDobEntry entry) {
        if (entry == null) {
            return;
        }

        removeEntry(entry);

        // getIsSell decides the side: true puts the entry with the asks, false with the bids.
        final List<MLSDobEntry> entries = getList(entry.getIsSell());
        entries.add(entry);

    }

    public void removeEntry(final MLSDobEntry entry) {
        if (entry == null) {
            return;
        }

        // Only the list for the entry's current side is searched for a match.
        final List<MLSDobEntry> entries = getList(entry.getIsSell());

        // Matches are made on the string form of aggrNum, not on object equality.
        final Object aggrNum = entry.getAggrNum();

        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getAggrNum().toString().equals(aggrNum
                    .toString())) {
                entries.remove(i);

            }
        }

    }

    /**
     * Changes reuse addEntry, which drops the old version by aggrNum and appends the new one.
     */
    public void changeEntry(final MLSDobEntry entry) {
        this.addEntry(entry);
    }

    private List<MLSDobEntry> getList(final boolean isSell) {
        return isSell ? this.asks : this.bids;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(String.format("%s %s: order ratio: %s, fx: %s",
                this.isBuyLeg ? " Buy" : "Sell", this.symbol, this.orderRatio,
                this.fxRate.getRate().orElse(null)));

        int number = 1;

        for (BigDecimal multiplier : this.multipliers) {
            sb.append(String.format("mult%s: %s", number, multiplier));
            number++;
        }

        sb.append("\r\n");

        // Each row pairs a bid on the left with an ask on the right, and the shorter side is
        // padded with empty strings.
        for (int i = 0; i < Math.max(this.bids.size(), this.asks.size()); i++) {
            final String bid = i < this.bids.size() ? this.bids.get(i).toString() : "";
            final String ask = i < this.asks.size() ? this.asks.get(i).toString() : "";
            sb.append(String.format("\t %15s\t %15s\r\n", bid, ask));

        }

        return sb.toString();
    }
}
