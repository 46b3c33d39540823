/*
 * Keeps a private, newest-first list of the period's ticks and works out one field value from it.
 * Each change to the ticks only sets a dirty flag. The next getValue call passes the list to the
 * subclass's calculate method and caches the result. The factory picks the subclass from the field
 * id. The public mutators and getValue lock the instance, so calculate never sees the list change
 * under it. NaN stands for "no value".
 */
package com.rentazo.fa.data.ts;

import java.util.ArrayList;
import java.util.List;

/**
 * Works out one time and sales period field from the ticks shown (newest first). It keeps its own
 * list of the ticks, so the caller's list may change under it; the value is worked out again only
 * after a change.
 */
public abstract class TSCalculator {

    /**
     * These ids run without gaps from 3907 to 3919. TSPeriodAD's range checks (all period fields,
     * the delta fields, the price fields) depend on this order.
     */
    public static final int VWAP = 3907;
    public static final int HIGH = 3908;
    public static final int LOW = 3909;
    public static final int AVG_SPREAD = 3910;
    public static final int LARGEST_SPREAD = 3911;
    public static final int SMALLEST_SPREAD = 3912;
    public static final int TICK_COUNT = 3913;
    public static final int DELTA_BID = 3914;
    public static final int DELTA_ASK = 3915;
    public static final int DELTA_LAST = 3916;
    public static final int DELTA_VOLUME = 3917;
    public static final int BLOCK_COUNT = 3918;
    public static final int BLOCK_VOLUME = 3919;

    /**
     * The ticks are ordered newest first. dirty starts true so the first getValue calculates, and
     * value holds NaN until then.
     */
    private final List<TSPeriodCalcData> ticks = new ArrayList<>();
    private boolean dirty = true;
    private double value = Double.NaN;

    /**
     * The calculator of a period field, null for any other field.
     */
    public static TSCalculator getCorrectCalculator(int attributeID) {
        // Each call builds a new instance, so each field keeps its own ticks and cache. For
        // example, 3913 gives a TickCountCalculator and 3918 gives a block counter; any id outside
        // 3907 to 3919 gives null.
        switch (attributeID) {
            case VWAP:
                return new VwapCalculator();
            case HIGH:
                return new ExtremeCalculator(true);
            case LOW:
                return new ExtremeCalculator(false);
            case AVG_SPREAD:
                return new SpreadCalculator(SpreadCalculator.AVERAGE);
            case LARGEST_SPREAD:
                return new SpreadCalculator(SpreadCalculator.LARGEST);
            case SMALLEST_SPREAD:
                return new SpreadCalculator(SpreadCalculator.SMALLEST);
            case TICK_COUNT:
                return new TickCountCalculator();
            case DELTA_BID:
                return new DeltaCalculator(DeltaCalculator.BID);
            case DELTA_ASK:
                return new DeltaCalculator(DeltaCalculator.ASK);
            case DELTA_LAST:
                return new DeltaCalculator(DeltaCalculator.LAST);
            case DELTA_VOLUME:
                return new DeltaVolumeCalculator();
            case BLOCK_COUNT:
                return new TSBlockCalculator(false);
            case BLOCK_VOLUME:
                return new TSBlockCalculator(true);
            default:
                return null;
        }
    }

    /**
     * Replaces the ticks (newest first; null entries are skipped, a null list clears them).
     */
    public synchronized void setNewPeriodData(List<TSPeriodCalcData> periodData) {
        ticks.clear();
        if (periodData != null) {
            // The entries are read through a copy and stored in this object's own list, so later
            // changes to the caller's list never reach the ticks.
            for (TSPeriodCalcData data : new ArrayList<>(periodData)) {
                if (data != null) {
                    ticks.add(data);
                }
            }
        }
        // This runs even when the list ends up empty, so the next value is worked out again, for
        // example as NaN for VWAP or 0 for the tick count.
        changed();
    }

    /**
     * A new tick, the newest.
     */
    public synchronized void addPeriodTick(TSPeriodCalcData data) {
        if (data != null) {
            // Inserting at index 0 keeps the list newest first, which DeltaCalculator's two scans
            // depend on.
            ticks.add(0, data);
            changed();
        }
    }

    /**
     * A tick left the period (the oldest, normally).
     */
    public synchronized void removePeriodTick(TSPeriodCalcData data) {
        if (data != null) {
            // lastIndexOf searches from the oldest end, so when the same tick appears twice, the
            // copy nearest the oldest end is removed. A tick that isn't found leaves the cache
            // alone.
            final int index = ticks.lastIndexOf(data);
            if (index >= 0) {
                ticks.remove(index);
                changed();
            }
        }
    }

    /**
     * This only marks the cache stale. Subclasses such as TSBlockCalculator call it when a setting
     * changes, so the next getValue uses the new setting.
     */
    protected synchronized void changed() {
        dirty = true;
    }

    /**
     * The field's value, NaN when the ticks give none.
     */
    public synchronized double getValue() {
        // A NaN result is cached like any other, so nothing is worked out again until the ticks or
        // a setting change.
        if (dirty) {
            value = calculate(ticks);
            dirty = false;
        }
        return value;
    }

    /**
     * Calling getValue here can trigger the calculation itself.
     */
    public synchronized boolean hasValue() {
        return !Double.isNaN(getValue());
    }

    /**
     * Whether the value is a count (shown without decimals) rather than a price.
     */
    public boolean isCount() {
        return false;
    }

    /**
     * @param ticks the ticks, newest first
     */
    protected abstract double calculate(List<TSPeriodCalcData> ticks);

    static final class VwapCalculator extends TSCalculator {
        @Override
        protected double calculate(List<TSPeriodCalcData> ticks) {
            // Only trades with a known price and a positive size count. For example, 100 at 10.0
            // and 300 at 10.4 give (1000 + 3120) / 400 = 10.3.
            double amount = 0;
            long volume = 0;
            for (TSPeriodCalcData tick : ticks) {
                if (tick.isPricedTrade() && tick.getSize() > 0) {
                    amount += tick.getPrice() * tick.getSize();
                    volume += tick.getSize();
                }
            }
            return volume == 0 ? Double.NaN : amount / volume;
        }
    }

    static final class ExtremeCalculator extends TSCalculator {
        private final boolean high;

        ExtremeCalculator(boolean high) {
            this.high = high;
        }

        @Override
        protected double calculate(List<TSPeriodCalcData> ticks) {
            double result = Double.NaN;
            for (TSPeriodCalcData tick : ticks) {
                if (tick.isPricedTrade()) {
                    final double price = tick.getPrice();
                    // The first priced trade seeds the result, and later prices replace it only
                    // when strictly higher (or lower). For example, prices 10.2, 10.5, 10.5 give a
                    // high of 10.5 and a low of 10.2.
                    if (Double.isNaN(result) || (high ? price > result : price < result)) {
                        result = price;
                    }
                }
            }
            return result;
        }
    }

    static final class SpreadCalculator extends TSCalculator {
        static final int AVERAGE = 0;
        static final int LARGEST = 1;
        static final int SMALLEST = 2;
        private final int kind;

        SpreadCalculator(int kind) {
            this.kind = kind;
        }

        @Override
        protected double calculate(List<TSPeriodCalcData> ticks) {
            double total = 0;
            int count = 0;
            double largest = Double.NaN;
            double smallest = Double.NaN;
            for (TSPeriodCalcData tick : ticks) {
                if (tick.hasSpread()) {
                    final double spread = tick.getSpread();
                    total += spread;
                    count++;
                    // NaN marks "no spread yet", so the first quoted tick seeds both the largest
                    // and the smallest.
                    largest = Double.isNaN(largest) ? spread : Math.max(largest, spread);
                    smallest = Double.isNaN(smallest) ? spread : Math.min(smallest, spread);
                }
            }
            if (count == 0) {
                return Double.NaN;
            }
            // Spreads of 0.02 and 0.04 give 0.03 for the average, 0.04 for the largest and 0.02
            // for the smallest.
            return kind == AVERAGE ? total / count : kind == LARGEST ? largest : smallest;
        }
    }

    static final class TickCountCalculator extends TSCalculator {
        @Override
        protected double calculate(List<TSPeriodCalcData> ticks) {
            int count = 0;
            for (TSPeriodCalcData tick : ticks) {
                if (tick.isTrade()) {
                    count++;
                }
            }
            // Trades without a price still count. An empty period gives 0 rather than NaN, so this
            // field always has a value.
            return count;
        }

        @Override
        public boolean isCount() {
            return true;
        }
    }

    /**
     * The newest value less the oldest one in the period.
     */
    static final class DeltaCalculator extends TSCalculator {
        static final int BID = 0;
        static final int ASK = 1;
        static final int LAST = 2;
        private final int kind;

        DeltaCalculator(int kind) {
            this.kind = kind;
        }

        /**
         * A bid or ask of zero, below zero or NaN counts as missing, because NaN > 0 is false. The
         * last price uses only trades whose price is known.
         */
        private double valueOf(TSPeriodCalcData tick) {
            switch (kind) {
                case BID:
                    return tick.getBid() > 0 ? tick.getBid() : Double.NaN;
                case ASK:
                    return tick.getAsk() > 0 ? tick.getAsk() : Double.NaN;
                default:
                    return tick.isPricedTrade() ? tick.getPrice() : Double.NaN;
            }
        }

        @Override
        protected double calculate(List<TSPeriodCalcData> ticks) {
            // The first scan walks from the newest tick and the second from the oldest, each
            // stopping at the first known value. If either finds none, the result is NaN. For
            // example, a newest last of 10.5 and an oldest of 10.2 give 0.3, and a single priced
            // tick gives 0.
            double newest = Double.NaN;
            for (TSPeriodCalcData tick : ticks) {
                newest = valueOf(tick);
                if (!Double.isNaN(newest)) {
                    break;
                }
            }
            double oldest = Double.NaN;
            for (int i = ticks.size() - 1; i >= 0; i--) {
                oldest = valueOf(ticks.get(i));
                if (!Double.isNaN(oldest)) {
                    break;
                }
            }
            return newest - oldest;
        }
    }

    /**
     * The volume traded at the ask or above less the volume traded at the bid or below.
     */
    static final class DeltaVolumeCalculator extends TSCalculator {
        @Override
        protected double calculate(List<TSPeriodCalcData> ticks) {
            long delta = 0;
            boolean any = false;
            for (TSPeriodCalcData tick : ticks) {
                if (!tick.isPricedTrade()) {
                    continue;
                }
                any = true;
                // The ask is checked first, so a trade that meets both tests adds its size. For
                // example, 200 at an ask of 10.1 and 50 at a bid of 10.0 give +150. Trades between
                // the quotes, or with neither quote known, add nothing.
                if (tick.getAsk() > 0 && tick.getPrice() >= tick.getAsk()) {
                    delta += tick.getSize();
                } else if (tick.getBid() > 0 && tick.getPrice() <= tick.getBid()) {
                    delta -= tick.getSize();
                }
            }
            // Any priced trade in the period gives a value, even when the sum is 0. Only a period
            // without one gives NaN.
            return any ? delta : Double.NaN;
        }

        @Override
        public boolean isCount() {
            return true;
        }
    }
}
