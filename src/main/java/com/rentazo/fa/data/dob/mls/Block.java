/*
 * Consumes liquidity from one side of a leg's depth of book in block units and returns it as one
 * averaged entry. MontageBlock keeps the caller's entry list and totals its fractional sizes.
 * removeBlocks turns a requested amount into whole entry units through the order ratio, takes
 * entries from the head of the list (splitting the last one when needed), then returns a
 * weighted-average entry, converted to yield for yield spreads. getMaxBlockSize and
 * getRemainingBlocks report what is left, and isBlockedOut reports when nothing remains.
 */
package com.rentazo.fa.data.dob.mls;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.mlsyield.MLSYieldCollection;
import com.rentazo.fa.data.mlsyield.MLSYieldProvider;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.InsufficientLiquidityException;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public interface Block<E> {

    public E removeBlocks(BigDecimal amount, MultiLegSpread spread) throws InsufficientLiquidityException;

    public BigDecimal getMaxBlockSize();

    public BigDecimal getRemainingBlocks();

    public boolean isBlockedOut();

    public List<String> toList();

    /**
     * Removal always starts at index 0, so the entry list should be in best-price-first order, as
     * LegData.getAsks and getBids return it; the list passed in is cleared or shortened in place.
     */
    public static final class MontageBlock implements Block<MLSDobEntry> {

        /**
         * orderRatio converts between block units and entry units: removeBlocks multiplies an
         * amount by it and getMaxBlockSize divides entry sizes by it.
         */
        private final BigDecimal orderRatio, priceCoefficient;
        private final boolean isAsk;
        private final List<MLSDobEntry> entries;
        /**
         * Sum of the fractional sizes of the entries still in the list; it is refreshed after
         * every removal so the liquidity checks match the list.
         */
        private BigDecimal totalEntries;
        private int symbolExchange;
        private double tickIncrement;

        public MontageBlock(final BigDecimal orderRatio, final BigDecimal priceCoefficient, final boolean isAsk,
                            final List<MLSDobEntry> entries, int symbolExchange, double tickIncrement) {
            this.orderRatio = orderRatio;
            this.priceCoefficient = priceCoefficient;
            this.isAsk = isAsk;
            this.entries = entries;
            // entries must already be assigned here, because getTotalEntries reads it; an empty
            // list gives a total of zero.
            this.totalEntries = getTotalEntries();
            this.symbolExchange = symbolExchange;
            this.tickIncrement = tickIncrement;
        }

        /**
         * Besides returning the sum, this stores it in totalEntries, and both the constructor and
         * removeBlocks rely on that side effect.
         */
        private BigDecimal getTotalEntries() {
            this.totalEntries = BigDecimal.ZERO;
            for (final MLSDobEntry entry : entries) {
                this.totalEntries = totalEntries.add(entry.getFractionalSize());
            }

            return totalEntries;
        }

        @Override
        public boolean isBlockedOut() {
            // Remaining blocks are rounded up, so a leftover of 0.2 still counts as one block and
            // only a total of exactly zero blocks out.
            return getRemainingBlocks().compareTo(BigDecimal.ZERO) == 0;
        }

        /**
         * The yield provider is looked up from the singleton collection by the spread's
         * destination name.
         */
        private MLSYieldProvider getYieldProvider(MultiLegSpread spread) {
            String destName = spread.getDest();
            MLSYieldCollection collection = MLSYieldCollection.getSingleton();
            return collection.findYieldProviderByDestName(destName);
        }

        @Override
        public MLSDobEntry removeBlocks(final BigDecimal amount, MultiLegSpread spread) throws InsufficientLiquidityException {
            // Zero passes this check; ratio is then raised to one, so at least one entry unit is
            // always taken.
            Preconditions.checkArgument(amount.compareTo(BigDecimal.ZERO) >= 0, "amount must be positive");
            final MLSDobEntry resultEntry;

            BigDecimal entriesNeeded;
            // Example: amount 2 with orderRatio 1.25 gives ratio 2.5 and entriesNeeded 3; the
            // unrounded ratio is what weightedAverage receives.
            final BigDecimal ratio = amount.multiply(this.orderRatio).max(BigDecimal.ONE);
            entriesNeeded = ratio.setScale(0, RoundingMode.CEILING);

            // Checked against the entries' own total, not the blocks rounded up from it, so the
            // loop below cannot run out of entries: 2.5 shows as 3 blocks but cannot fill 3.
            if (this.totalEntries.compareTo(entriesNeeded) < 0) {
                throw new InsufficientLiquidityException("Can't remove " + entriesNeeded + " from " + this.totalEntries + " remaining.");
            }

            boolean isYield = MLSYieldCollection.isMLSYieldSpread(spread);
            // When the need equals the whole total, every entry is averaged at once and the list
            // is emptied instead of walking it.
            if (entriesNeeded.compareTo(this.totalEntries) == 0) {
                // For yield spreads the average is taken with a coefficient of one, and
                // priceCoefficient is applied afterwards by convertPriceToYield.
                if (isYield) {
                    resultEntry = MLSDobEntry.weightedAverage(entries, ratio, BigDecimal.ONE, isAsk);
                    resultEntry.convertPriceToYield(getYieldProvider(spread), symbolExchange, tickIncrement, this.priceCoefficient);
                } else {
                    resultEntry = MLSDobEntry.weightedAverage(entries, ratio, this.priceCoefficient, isAsk);
                }

                this.entries.clear();
                this.totalEntries = BigDecimal.ZERO;

                return resultEntry;
            }

            // Otherwise entries are taken from the head until currentEntries reaches
            // entriesNeeded.
            final List<MLSDobEntry> returnEntries = Lists.newArrayList();
            BigDecimal currentEntries = BigDecimal.ZERO;

            try {
                while (currentEntries.compareTo(entriesNeeded) < 0) {
                    final MLSDobEntry entry = this.entries.get(0);
                    // currentEntries can be fractional after whole entries are taken, so the
                    // remainder is rounded up: needing 3 after taking an entry of 1.5 leaves 1.5,
                    // which becomes 2.
                    final BigDecimal entriesRemaining = entriesNeeded.subtract(currentEntries).setScale(0, RoundingMode.CEILING);
                    final BigDecimal entryOrders = entry.getFractionalSize();

                    // BigDecimal.compareTo returns only -1, 0 or 1, so the three cases cover every
                    // outcome.
                    switch (entriesRemaining.compareTo(entryOrders)) {
                        // The entry is larger than what is still needed, so only the needed part
                        // is split off and the loop then ends.
                        case -1:
                            // partial entry removal
                            returnEntries.add(entry.split(entriesRemaining, this.orderRatio));
                            currentEntries = currentEntries.add(entriesRemaining);
                            break;
                        case 0:
                        // The entry fits within the need, so it is taken whole and removed from
                        // the list, and the next entry moves to index 0.
                        case 1:
                            // entire entry removal
                            returnEntries.add(entry);
                            this.entries.remove(entry);
                            currentEntries = currentEntries.add(entryOrders);
                            break;
                    }
                }
            } catch (Exception ex) {
            }

            // The total is recomputed from the entries left in the list.
            this.totalEntries = getTotalEntries();

            // The same averaging as the full-removal path, applied only to the entries taken in
            // the loop.
            if (isYield) {
                resultEntry = MLSDobEntry.weightedAverage(returnEntries, ratio, BigDecimal.ONE, isAsk);
                resultEntry.convertPriceToYield(getYieldProvider(spread), symbolExchange, tickIncrement, this.priceCoefficient);
            } else {
                resultEntry = MLSDobEntry.weightedAverage(returnEntries, ratio, this.priceCoefficient, isAsk);
            }

            return resultEntry;
        }

        @Override
        public BigDecimal getMaxBlockSize() {

            if (this.entries.isEmpty()) {
                return BigDecimal.ZERO;
            }

            final MLSDobEntry entry = this.entries.get(0);

            BigDecimal blockSize = entry.getFractionalSize();

            String blockStr = String.format("%s", blockSize);

            if (entry.isRemainder() && this.entries.size() > 1) {
                final BigDecimal nextBlock = this.entries.get(1).getFractionalSize();
                blockSize = blockSize.add(nextBlock);
                blockStr = String.format("(%s + %s)", blockStr, nextBlock);
            }

            // The quotient is cut to 15 decimal places, rounding down so it never reports more
            // than the entries hold.
            blockSize = blockSize.divide(this.orderRatio, 15, RoundingMode.DOWN);

            // the calculated size won't show up for small block sizes and the orderRatio increase the value, so
            // take the minimum of one or the the availabe size in the block
            blockSize = blockSize.compareTo(BigDecimal.ZERO) > 0 ? blockSize : getRemainingBlocks().min(BigDecimal.ONE);

            Log.calc(this, "size available: %s / %.4f = %.2f", blockStr, this.orderRatio, blockSize);

            return blockSize;
        }

        @Override
        public BigDecimal getRemainingBlocks() {
            // Rounded up to whole blocks, so a total of 2.5 reports 3.
            return this.totalEntries.setScale(0, RoundingMode.CEILING);
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Block, isAsk: " + this.isAsk);

            for (MLSDobEntry e : this.entries) {
                sb.append("\t " + e + "\r\n");
            }

            return sb.toString();
        }

        @Override
        public List<String> toList() {

            List<String> list = new ArrayList<>();

            for (MLSDobEntry e : this.entries) {
                list.add(e.toString() + (e.isRemainder() ? "*" : " "));
            }

            return list;
        }

    }

}
