/*
 * Turns the per-leg depth-of-book data of a multi-leg spread into bid and ask montage entries for
 * the synthetic spread symbol. buildFor chooses a subclass from the spread's destination and
 * strategy type. EmptyTransform returns one fixed empty book. The CalculatingTransform subclasses
 * peel an equal whole number of blocks off every leg, level by level, combine each side's prices,
 * and let doCalculation derive the spread price as a ratio, a difference or a share. apply runs
 * that side computation twice over the same leg data, bids first, and the fields set in the base
 * constructor are shared by every subclass.
 */
package com.rentazo.fa.data.dob.mls;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.dob.DepthOfBook;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.InsufficientLiquidityException;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.event.mm.MMSortInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * Guava Function from the legs' book data to the spread's published book; callers obtain instances
 * through buildFor.
 */
public abstract class MLSDobTransform implements Function<Iterable<? extends LegData>, MMSortInfo>
{
    /**
     * Every buildFor branch that builds a CalculatingTransform passes this as maxEntries, so those
     * books publish at most five levels per side.
     */
    final static int MAX_DEPTH_OF_BOOK = 5;

    protected MultiLegSpread                 spread;
    protected String                         symbol;
    protected boolean                        ignoreRatios = false;
    /**
     * Ten raised to the spread's decimal count, used to turn a decimal spread price into the
     * scaled long stored by setPrice.
     */
    protected BigDecimal                     priceFactor;

    public MLSDobTransform(MultiLegSpread spread)
    {
        this.spread = spread;
        symbol = spread.getSyntheticSymbolData().getSubscribedSymbolString();
        // Only the presence of the attribute counts; any non-null value, whatever its content,
        // sets the flag.
        ignoreRatios = spread.getAttribute("Ignore_Ratios_When_Pricing")!= null;
        // For example, 4 decimals gives 10000, so a price of 1.0150 is later stored as 10150.
        priceFactor = new BigDecimal( Math.pow( 10, spread.getDecimals()));
    }


    /**
     * Used for strategy types that publish no computed book; it ignores the leg data entirely.
     */
    static final class EmptyTransform extends MLSDobTransform
    {
        private final MMSortInfo info;

        public EmptyTransform(MultiLegSpread spread)
        {
            super(spread);
            TSymInfo tsymInfo = new TSymInfo();
            tsymInfo.setSymbol(symbol);
            // The info is built once, with zero-length bid and ask arrays and a TSymInfo that
            // carries only the symbol.
            info = new MMSortInfo(new MontageEntry[0],new MontageEntry[0],null, tsymInfo);
        }


        @Override
        public MMSortInfo apply(Iterable<? extends LegData> data)
        {
            // The same MMSortInfo instance is returned on every call, whatever the input.
            return info;
        }

        @Override
        public String toString()
        {
            return MoreObjects.toStringHelper(EmptyTransform.class).add("spread symbol", info.getTSymInfo()).toString();
        }

    }


    /**
     * Shared level-by-level algorithm; subclasses supply only the price formula in doCalculation.
     */
    abstract static class CalculatingTransform extends MLSDobTransform
    {

        protected final String        id;
        protected final int           maxEntries;
        protected final DepthOfBook.DepthOfBookListener listener;
        protected Double              pricingFactorAdjustment = 1.0;


        CalculatingTransform(MultiLegSpread spread, int maxEntries, int roundTo, DepthOfBook.DepthOfBookListener listener)
        {
            super(spread);
            this.maxEntries = maxEntries;
            // Empty tokens are dropped, so a symbol such as "SPR||7#2" splits into "SPR" and
            // "7#2".
            List<String> split = Splitter.on("|").omitEmptyStrings().splitToList(symbol);
            // The id is the second token only when it contains "#"; "SPR|7#2" gives "7#2", while
            // "SPR|72" or a one-token symbol gives "--".
            id = (split.size() >= 2) && split.get(1).contains("#") ? split.get(1) : "--";
            this.listener = listener;
        }

        boolean isCalculatable = false;

        @Override
        public MMSortInfo apply(Iterable<? extends LegData> data)
        {
            Log.calc(this, " --------------------------------------------------------------------------------------------");
            Log.calc(this, " -- Caclulating depth-of-book for " + spread.getName());
            Log.calc(this, " --------------------------------------------------------------------------------------------");
            // Each side call builds its own block lists from the data, with the leg sides chosen
            // for that spread side.
            MontageEntry[] bids = getEntries(data, false);
            MontageEntry[] asks = getEntries(data, true);
            // Unlike EmptyTransform, this uses the synthetic symbol's full TSymInfo.
            TSymInfo tsymInfo = spread.getSyntheticSymbolData().getTSymInfo();
            MMSortInfo info = new MMSortInfo(bids, asks, null, tsymInfo);
            // The side-by-side dump below runs only when Log.isSet(5L) holds.
            if (Log.isSet(5L)) {
                Log.calc(this, " --------------------------------------------------------------------------------------------");
                Log.calc(this, " Publishing: ");
                // Rows run to the longer side, and the shorter side prints blanks.
                for (int i = 0; i < Math.max(bids.length, asks.length); ++i) {
                    String a = i < bids.length ? bids[i].toString() : "";
                    String b = i < asks.length ? asks[i].toString() : "";
                    Log.calc(this, "%25.25s  %25.25s", a, b);

                }
            }
            return info;

        }

        /**
         * Receives the combined ask and bid totals for one level and returns a single spread
         * entry. The last argument is the block count from getEntries, not a leg ratio, and
         * becomes the entry's fractional size.
         */
        abstract MLSDobEntry doCalculation(MLSDobEntry askTotal, MLSDobEntry bidTotal, boolean isAsks, BigDecimal minOrderRatio);


        /**
         * Builds up to maxEntries levels for one side. Each pass takes the largest whole block
         * count that every leg can fill, removes that many blocks from each leg, combines each
         * group's prices, and prices the level. The pass stops on an empty book, a negative block
         * count, or insufficient liquidity in any leg.
         */
        private MontageEntry[] getEntries(Iterable<? extends LegData> datas, boolean isAsks)
        {
            List<Block<MLSDobEntry>> askBlocks = Lists.newArrayList();
            List<Block<MLSDobEntry>> bidBlocks = Lists.newArrayList();
            // For the ask side, buy legs feed their asks into askBlocks and sell legs feed their
            // bids into bidBlocks; for the bid side, the roles swap.
            populateBlocks(askBlocks, bidBlocks, datas, isAsks);
            // The running minimum starts at Integer.MAX_VALUE, so the first leg's ratio always
            // replaces it; here the ratios only reach the log.
            BigDecimal minOrderRatio = new BigDecimal(Integer.MAX_VALUE);
            String str = "Order ratios: ";
            for (LegData l : datas) {
                minOrderRatio = minOrderRatio.min(l.getOrderRatio());
                str += String.format("  %.4f ", l.getOrderRatio());
            }
            Log.calc(this,str);
            List<MLSDobEntry> entries = Lists.newArrayList();
            int count = 1;
            // Each pass adds at most one entry; zero-size entries are removed only after the loop,
            // so they still count toward maxEntries.
            while (entries.size() < maxEntries) {
                // Both lists are empty when no leg was placed, for example when populateBlocks
                // failed on the first leg.
                if (askBlocks.isEmpty() && bidBlocks.isEmpty()) {
                    Log.calc(this, "No depth-of-book, %d bids, %d asks", bidBlocks.size(), askBlocks.size());
                    break;
                }
                if (Log.isSet(5L)) {
                    StringBuilder fullBook = new StringBuilder();
                    List<String> blist = bidBlocks.isEmpty() ? Lists.<String> newArrayList() : bidBlocks.get(0).toList();
                    List<String> alist = askBlocks.isEmpty() ? Lists.<String> newArrayList() : askBlocks.get(0).toList();
                    int depth = Math.max(blist.size(), alist.size());
                    for (int i = 0; i < depth; ++i) {
                        String b = i < blist.size() ? blist.get(i) : "";
                        String a = i < alist.size() ? alist.get(i) : "";
                        fullBook.append(String.format("%n%40.40s    %40.40s", b, a));
                    }
                    Log.calc(this, "Level %d %s, Book: %s", count, isAsks ? " Ask" : " Bid", fullBook.toString());
                }

                // A negative result ends the side; zero does not, because it is raised to one on
                // the next step.
                BigDecimal maxBlocks = getMaxBlocks(askBlocks, bidBlocks);
                if (maxBlocks.compareTo(BigDecimal.ZERO) < 0) {
                    Log.calc(this, "No blocks available");
                    break;
                }

                // A level with less than one full block still tries one block, for example min
                // sizes 0.6 and 3.0 truncate to 0 and become 1; a leg that cannot supply it throws
                // and ends the loop.
                maxBlocks = maxBlocks.max(BigDecimal.ONE);
                Log.calc(this, "Minimum whole number size of ratio adjusted qtys: %.0f", maxBlocks);
                try {
                    // The same block count goes to every leg so all legs stay in their ratio; bids
                    // are taken before asks.
                    List<MLSDobEntry> legBids = removeBlocks(bidBlocks, maxBlocks, spread);
                    List<MLSDobEntry> legAsks = removeBlocks(askBlocks, maxBlocks, spread);
                    // An empty leg list gives an empty entry, so a side with no legs still reaches
                    // doCalculation.
                    MLSDobEntry bidTotal = combineEntries(legBids);
                    MLSDobEntry askTotal = combineEntries(legAsks);
                    MLSDobEntry total = doCalculation(askTotal, bidTotal, isAsks, maxBlocks);
                    // The long size is the fractional size truncated toward zero, for example 2
                    // blocks give size 2.
                    total.setSize(total.getFractionalSize().longValue());
                    // With an Asian montage, asks are inserted at the front, so level 1 ends up
                    // last in the array; every other case appends.
                    if (isAsks && listener.isAsianMontage()) {
                        entries.add(0, total);
                    }
                    else {
                        entries.add(total);
                    }
                }
                catch (InsufficientLiquidityException ex) {
                    // Levels already built are kept, and the side ends at the first level that any
                    // leg cannot fill.
                    break;
                }
                ++count;
            }
            // Walks backwards so that removing an entry does not shift the indexes still to be
            // visited; it drops entries whose fractional size is zero.
            for (int i = entries.size() - 1; i >= 0; --i) {
                if (entries.get(i).getFractionalSize().compareTo(BigDecimal.ZERO) == 0) {
                    entries.remove(i);
                }
            }
            return entries.toArray(new MontageEntry[0]);
        }


        /**
         * Copies the first leg entry's other fields and replaces its price with
         * MLSDobEntry.getCombinedPrice over all the leg entries.
         */
        private final MLSDobEntry combineEntries(List<MLSDobEntry> entries)
        {
            if (entries.isEmpty()) return MLSDobEntry.buildEmpty();
            return MLSDobEntry.buildCopy(entries.get(0)).addPrice(MLSDobEntry.getCombinedPrice(entries)).build();
        }


        /**
         * Takes the smallest getMaxBlockSize over both lists and truncates it. For example, sizes
         * 3.7 and 2.2 give 2. When one list is empty, its side stays at Integer.MAX_VALUE and the
         * other side decides.
         */
        protected BigDecimal getMaxBlocks(List<Block<MLSDobEntry>> askBlocks, List<Block<MLSDobEntry>> bidBlocks)
        {
            BigDecimal bidSize = new BigDecimal(Integer.MAX_VALUE);
            for (Block<MLSDobEntry> entry : bidBlocks) {
                bidSize = bidSize.min(entry.getMaxBlockSize());
            }
            BigDecimal askSize = new BigDecimal(Integer.MAX_VALUE);
            for (Block<MLSDobEntry> entry : askBlocks) {
                askSize = askSize.min(entry.getMaxBlockSize());
            }
            return bidSize.min(askSize).setScale(0,RoundingMode.DOWN);
        }


        /**
         * Returns one entry per block, in block order; an InsufficientLiquidityException from any
         * block leaves the whole call, so getEntries never sees a partial list.
         */
        protected List<MLSDobEntry> removeBlocks(List<Block<MLSDobEntry>> blocks, BigDecimal maxBlocks, MultiLegSpread spread)
                throws InsufficientLiquidityException
        {
            List<MLSDobEntry> list = Lists.newArrayList();
            for (Block<MLSDobEntry> block : blocks) {
                list.add(block.removeBlocks(maxBlocks, spread));
            }
            return list;
        }


        /**
         * Failures stop the loop at the failing leg; the lists keep the legs added before it. An
         * IllegalStateException is logged only at calc level, and any other exception as an error.
         */
        protected void populateBlocks(List<Block<MLSDobEntry>> askBlocks, List<Block<MLSDobEntry>> bidBlocks, Iterable<? extends LegData> datas, boolean isAsks)
        {
            try {
                for (LegData data : datas) {
                    // Leg placement depends on the side: on the ask side, a buy leg contributes
                    // its asks; on the bid side, a sell leg does.
                    if ((isAsks && data.isBuyLeg()) || (!isAsks && !data.isBuyLeg())) {
                        // The boolean marks an ask-side block, and the tick increment comes from
                        // that leg's top ask.
                        Block.MontageBlock mb = new Block.MontageBlock(data.getOrderRatio(), data.getCombinedMultiplier(), true, data.getAsks(), data.getExchange(), getLegTickIncrement(data, true));
                        askBlocks.add(mb);
                    }
                    else if ((isAsks && !data.isBuyLeg()) || (!isAsks && data.isBuyLeg())) {
                        // Bid-side block, built from the leg's bids and the tick increment at its
                        // top bid.
                        Block.MontageBlock mb = new Block.MontageBlock(data.getOrderRatio(), data.getCombinedMultiplier(), false, data.getBids(), data.getExchange(), getLegTickIncrement(data, false));
                        bidBlocks.add(mb);
                    }
                }
            }
            catch (IllegalStateException e) {
                Log.calc(this, "%s", e);
            }
            catch (Exception e) {
                Log.err(this, "Error aggregating depth-of-book data for MLS spread: " + spread.getName(), e);
            }
        }

        /**
         * Falls back to 0.01 when the leg has no subscribed symbol data or the chosen side is
         * empty; otherwise it asks the symbol for its increment at the side's top price.
         */
        private double getLegTickIncrement(LegData data, boolean isAsk)
        {
            double increment = .01;
            SymbolData sd = spread.getSubscribedSymbolData(data.getLegIndex());
            if (sd != null) {
                List<MLSDobEntry> entries = isAsk ? data.getAsks() : data.getBids();
                if (!entries.isEmpty()) {
                    double price = entries.get(0).getPriceDoubleValue();
                    increment = sd.getTickIncrement(price);
                }
            }
            return increment;
        }

    }


    /**
     * The ask price is ask total divided by bid total; the bid price is bid total divided by ask
     * total.
     */
    static final class RatioTransform extends CalculatingTransform
    {
        RatioTransform(MultiLegSpread spread, int maxEntries, int roundTo, DepthOfBook.DepthOfBookListener listener)
        {
            super(spread, maxEntries, roundTo, listener);
        }


        @Override
        MLSDobEntry doCalculation(MLSDobEntry askTotal, MLSDobEntry bidTotal, boolean isAsks, BigDecimal minOrderRatio)
        {
            return isAsks ? divideEntries(askTotal, bidTotal, isAsks, minOrderRatio) : divideEntries(bidTotal, askTotal, isAsks, minOrderRatio);
        }


        private MLSDobEntry divideEntries(MLSDobEntry numerator, MLSDobEntry denominator, boolean isAsks, BigDecimal minOrderRatio)
        {
            // A zero denominator price yields an empty entry instead of reaching
            // BigDecimal.divide, which would throw ArithmeticException.
            if (denominator.getPriceDoubleValue() == 0) return MLSDobEntry.buildEmpty();
            BigDecimal a = numerator.getBigDecimalPrice();
            BigDecimal b = denominator.getBigDecimalPrice();
            // The division keeps 15 decimals rounded half-up before the spread's own rounding; for
            // example, 101.5 / 100 gives 1.015.
            BigDecimal result = a.divide(b, 15, RoundingMode.HALF_UP);
            BigDecimal raw = result; // for logging
            // The flag is true when pricing bids; how it steers rounding is up to
            // MultiLegSpread.round.
            result = spread.round(result, !isAsks);
            Log.calc(this, "%s: %.5f @  %.12f / %.12f = %.12f (raw), %.12f (rounded)", isAsks ? "Ask" : "Bid", minOrderRatio, a, b, raw, result);

            // Sell flag follows the side, size is the block count, the subtype comes from the
            // numerator, and the time is the later of the two totals.
            MLSDobEntry total = MLSDobEntry.builder()
                    .setIsSell(isAsks)
                    .addFractionalSize(minOrderRatio)
                    .addSubType(numerator.getSubTypeMask())
                    .addTime(Math.max(numerator.getTime(), denominator.getTime()))
                    .addPrice(result)
                    .addID(id)
                    .serverPriceBase(spread.getSyntheticSymbolData().getServerPriceBase())
                    .displayPriceBase(spread.getSyntheticSymbolData().getDisplayPriceBase())
                    .build();
            // Overwrites the price with the scaled long; longValue truncates, so 1.0150 at 4
            // decimals becomes 10150.
            total.setPrice(result.multiply(priceFactor).longValue());
            return total;

        }


        @Override
        public String toString()
        {
            return MoreObjects.toStringHelper(RatioTransform.class).add("spread symbol", symbol).add("max depth", maxEntries).toString();
        }
    }





    /**
     * The ask price is ask total minus bid total; the bid price is bid total minus ask total.
     */
    static final class DifferenceTransform extends CalculatingTransform
    {
        static BigDecimal zero = new BigDecimal( 0.);
        DifferenceTransform(MultiLegSpread spread, int maxEntries, int roundTo, DepthOfBook.DepthOfBookListener listener)
        {
            super(spread, maxEntries, roundTo, listener);
        }


        @Override
        MLSDobEntry doCalculation(MLSDobEntry askTotal, MLSDobEntry bidTotal, boolean isAsks, BigDecimal minOrderRatio)
        {
            // For example, on the ask side, an ask total of 100.25 and a bid total of 99.75 give
            // 0.50.
            MLSDobEntry subtractee = isAsks ?  askTotal : bidTotal;
            MLSDobEntry subtractor = isAsks ?  bidTotal : askTotal;

            BigDecimal a = subtractee.getBigDecimalPrice();
            BigDecimal b = subtractor.getBigDecimalPrice();
            // Subtraction cannot fail on a zero price, so there is no empty-entry guard as in the
            // ratio transform.
            BigDecimal result = a.subtract( b);
            BigDecimal raw = result;
            result = spread.round(result, !isAsks);
            // includes minOrderRatio in log output to show effect
            Log.calc(this, "%s: %.5f @  %.12f - %.12f = %.12f (raw)  %.12f (rounded)", isAsks ? "Ask" : "Bid", minOrderRatio, a, b, raw, result);

            // Subtype and time come from askTotal on both sides, unlike the ratio transform, which
            // uses the numerator.
            MLSDobEntry total = MLSDobEntry.builder()
                    .setIsSell(isAsks)
                    .addFractionalSize(minOrderRatio)
                    .addSubType(askTotal.getSubTypeMask())
                    .addTime(Math.max(askTotal.getTime(), bidTotal.getTime()))
                    .addPrice( result)
                    .addID(id)
                    .serverPriceBase(spread.getSyntheticSymbolData().getServerPriceBase())
                    .displayPriceBase(spread.getSyntheticSymbolData().getDisplayPriceBase())
                    .build();
            // At 2 decimals, 0.50 is stored as 50.
            total.setPrice( result.multiply( priceFactor).longValue());
            return total;
        }


        @Override
        public String toString()
        {
            return MoreObjects.toStringHelper(DifferenceTransform.class)
                    .add("spread symbol", symbol)
                    .add("max depth", maxEntries)
                    .toString();
        }
    }





    /**
     * Prices one leg group as a share of the two combined totals rather than as a ratio.
     */
    static final class OilSharesTransform extends CalculatingTransform
    {           
        OilSharesTransform(MultiLegSpread spread, int maxEntries, int roundTo, DepthOfBook.DepthOfBookListener listener)
        {
            super(spread, maxEntries, roundTo, listener);
        }
                        
                        
        @Override
        MLSDobEntry doCalculation(MLSDobEntry askTotal, MLSDobEntry bidTotal, boolean isAsks, BigDecimal minOrderRatio)
        {                
            return isAsks ? calculateEntries(askTotal, bidTotal, isAsks, minOrderRatio) : calculateEntries(bidTotal, askTotal, isAsks, minOrderRatio);
        }
                    
                        
        private MLSDobEntry calculateEntries(MLSDobEntry numerator, MLSDobEntry denominator, boolean isAsks, BigDecimal minOrderRatio)
        {               
            // Only the second price is checked for zero before dividing by the sum.
            if (denominator.getPriceDoubleValue() == 0) return MLSDobEntry.buildEmpty();
                    
            BigDecimal a = numerator.getBigDecimalPrice();
            BigDecimal b = denominator.getBigDecimalPrice();
            // With numerator 60 and denominator 40, the result is 60/100 = 0.6, or 40/100 = 0.4
            // when the spread is selling oil.
            BigDecimal result = spread.isSellingOil() ? b.divide(a.add(b), 15, RoundingMode.HALF_UP) : a.divide(b.add(a), 15, RoundingMode.HALF_UP); 
            BigDecimal raw = result; // for logging
            result = spread.round(result, !isAsks);
            Log.calc(this, "%s: %.5f @  %.12f / %.12f = %.12f (raw), %.12f (rounded)", isAsks ? "Ask" : "Bid", minOrderRatio, a, b, raw, result);
                    
            MLSDobEntry total = MLSDobEntry.builder()
                .setIsSell(isAsks)
                .addFractionalSize(minOrderRatio)
                .addSubType(numerator.getSubTypeMask())
                .addTime(Math.max(numerator.getTime(), denominator.getTime()))
                .addPrice(result)
                .addID(id)
                .serverPriceBase(spread.getSyntheticSymbolData().getServerPriceBase())
                .displayPriceBase(spread.getSyntheticSymbolData().getDisplayPriceBase())
                .build();
            // Same scaling as the other transforms: the rounded share times 10^decimals,
            // truncated.
            total.setPrice(result.multiply(priceFactor).longValue());
            return total;
        }
            
                
        @Override
        public String toString()
        {           
            return MoreObjects.toStringHelper(RatioTransform.class).add("spread symbol", symbol).add("max depth", maxEntries).toString();
        }
    }
            
    /**
     * Transform for the GS-MLS spreader destination; same calculation as DifferenceTransform.
     */            

    static final class GSSpreaderTransform extends CalculatingTransform
    {
        static BigDecimal zero = new BigDecimal( 0.);
        GSSpreaderTransform(MultiLegSpread spread, int maxEntries, int roundTo, DepthOfBook.DepthOfBookListener listener)
        {
            super(spread, maxEntries, roundTo, listener);
        }


        @Override
        MLSDobEntry doCalculation(MLSDobEntry askTotal, MLSDobEntry bidTotal, boolean isAsks, BigDecimal minOrderRatio)
        {
            // Same subtraction orientation per side as DifferenceTransform.
            MLSDobEntry subtractee = isAsks ?  askTotal : bidTotal;
            MLSDobEntry subtractor = isAsks ?  bidTotal : askTotal;

            BigDecimal a = subtractee.getBigDecimalPrice();
            BigDecimal b = subtractor.getBigDecimalPrice();
            BigDecimal result = a.subtract( b);
            BigDecimal raw = result;
            result = spread.round(result, !isAsks);
            // includes minOrderRatio in log output to show effect
            Log.calc(this, "%s: %.5f @  %.12f - %.12f = %.12f (raw)  %.12f (rounded)", isAsks ? "Ask" : "Bid", minOrderRatio, a, b, raw, result);

            // Subtype and time come from askTotal whichever side is priced.
            MLSDobEntry total = MLSDobEntry.builder()
                    .setIsSell(isAsks)
                    .addFractionalSize(minOrderRatio)
                    .addSubType(askTotal.getSubTypeMask())
                    .addTime(Math.max(askTotal.getTime(), bidTotal.getTime()))
                    .addPrice( result)
                    .addID(id)
                    .serverPriceBase(spread.getSyntheticSymbolData().getServerPriceBase())
                    .displayPriceBase(spread.getSyntheticSymbolData().getDisplayPriceBase())
                    .build();
            total.setPrice( result.multiply( priceFactor).longValue());
            return total;
        }


        @Override
        public String toString()
        {
            return MoreObjects.toStringHelper(DifferenceTransform.class)
                    .add("spread symbol", symbol)
                    .add("max depth", maxEntries)
                    .toString();
        }
    }
    
    /**
     * Transform for the QB-MLS legger destination.
     */            

    static final class QBSpreaderTransform extends CalculatingTransform
    {
        static BigDecimal zero = new BigDecimal( 0.);
        QBSpreaderTransform(MultiLegSpread spread, int maxEntries, int roundTo, DepthOfBook.DepthOfBookListener listener)
        {
            super(spread, maxEntries, roundTo, listener);
        }


        /**
         * Arithmetic matches DifferenceTransform: the ask side is ask total minus bid total, and
         * the bid side is bid total minus ask total.
         */
        @Override
        MLSDobEntry doCalculation(MLSDobEntry askTotal, MLSDobEntry bidTotal, boolean isAsks, BigDecimal minOrderRatio)
        {
            MLSDobEntry aEntry = isAsks ? askTotal : bidTotal;
            MLSDobEntry bEntry = isAsks ? bidTotal : askTotal;

            BigDecimal a = aEntry.getBigDecimalPrice();
            BigDecimal b = bEntry.getBigDecimalPrice();
            BigDecimal result = a.subtract( b);
            BigDecimal raw = result;
            result = spread.round(result, !isAsks);
            // includes minOrderRatio in log output to show effect
            Log.calc(this, "%s: %.5f @  %.12f - %.12f = %.12f (raw)  %.12f (rounded)", isAsks ? "Ask" : "Bid", minOrderRatio, a, b, raw, result);

            // Subtype and time again come from askTotal on both sides.
            MLSDobEntry total = MLSDobEntry.builder()
                    .setIsSell(isAsks)
                    .addFractionalSize(minOrderRatio)
                    .addSubType(askTotal.getSubTypeMask())
                    .addTime(Math.max(askTotal.getTime(), bidTotal.getTime()))
                    .addPrice( result)
                    .addID(id)
                    .serverPriceBase(spread.getSyntheticSymbolData().getServerPriceBase())
                    .displayPriceBase(spread.getSyntheticSymbolData().getDisplayPriceBase())
                    .build();
            total.setPrice( result.multiply( priceFactor).longValue());
            return total;
        }


        @Override
        public String toString()
        {
            return MoreObjects.toStringHelper(DifferenceTransform.class)
                    .add("spread symbol", symbol)
                    .add("max depth", maxEntries)
                    .toString();
        }
    }






    /**
     * Selects the transform from getDest and getExDest. A missing or empty destination, or any
     * destination and type pair not listed below, raises IllegalArgumentException after an error
     * log. A null type under a matched destination instead throws NullPointerException from the
     * string switch.
     */
    public static MLSDobTransform buildFor(MultiLegSpread spread, DepthOfBook.DepthOfBookListener listener)
    {
        String destination = spread.getDest();
        if ((destination == null) || destination.isEmpty()) {
            String msg = "Spread destination field required for type for depth-of-book";
            Log.err(MLSDobTransform.class, msg);
            throw new IllegalArgumentException(msg);
        }
        String strategyType = spread.getExDest();
        // The first destination is matched as a case-sensitive prefix, while the others must equal
        // the destination ignoring case.
        if (destination.startsWith("JPM")) {
            switch (strategyType) {
            case "Ratio":
                return new RatioTransform(spread, MAX_DEPTH_OF_BOOK, spread.getDecimals(), listener);
            case "Difference":
            case "Yield Difference":
            case "US Basis":
            case "US Basis Fly":
                return new DifferenceTransform(spread, MAX_DEPTH_OF_BOOK, spread.getDecimals(), listener);
            // These types publish an empty book rather than a computed one.
            case "In-line":
            case "PnL Neutral Difference":
                return new EmptyTransform(spread);
            case "OILSHARES":                                                  
                return new OilSharesTransform(spread, MAX_DEPTH_OF_BOOK, spread.getDecimals(), listener);
            }
        }
        else if ("GEL-RV".equalsIgnoreCase(destination)) {
            switch (strategyType) {
            case "Yield Difference":
                return new DifferenceTransform(spread, MAX_DEPTH_OF_BOOK, spread.getDecimals(), listener);
            }
        }
        else if("GS-MLS".equalsIgnoreCase(destination)) {
            switch (spread.getExDest()) {
                case "Spreader":
                    return new GSSpreaderTransform(spread,MAX_DEPTH_OF_BOOK,spread.getDecimals(),listener);
            }
        }
        else if("QB-MLS".equalsIgnoreCase(destination)) {
            switch (spread.getExDest()) {
                case "Legger":
                    return new QBSpreaderTransform(spread,MAX_DEPTH_OF_BOOK,spread.getDecimals(),listener);
            }
        }
        // Reached by any destination or type that no branch returned for, including a known
        // destination with an unlisted type.
        String msg = "Unsupported strategy type for depth-of-book: " + destination + " ->" + strategyType;
        Log.err(MLSDobTransform.class, msg);
        throw new IllegalArgumentException(msg);
    }

}
