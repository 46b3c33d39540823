/*
 * Holds one immutable row of network figures for a named source: live in/out byte totals,
 * per-second peaks and the in/out average for each window. Rows are assembled through Builder,
 * whose inAverage and outAverage calls append TimeAverage entries in call order. getColumnAverage
 * reads those lists by position, so windows must be added in the 1, 10, 60, 300 order. toString
 * renders the row as two fixed-width lines, in and out, lined up with the header StatColumn
 * produces.
 */
package com.rentazo.fa.data.metrics;

import static com.rentazo.fa.data.metrics.NetMetrics.LEFT_FORMAT;
import static com.rentazo.fa.data.metrics.NetStat.IO.IN;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.metrics.NetMetrics.StatColumn;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.List;

public class NetStat implements Comparable<NetStat> {
    final String sourceName;
    final long inTotal;
    final long outTotal;
    final long inPeak;
    final long outPeak;
    final List<TimeAverage> inAverages;
    final List<TimeAverage> outAverages;
    /**
     * Unit system handed to StringOut.formatBytes for every cell in toString.
     */
    final StringOut.BinaryUnit su;

    public enum IO {
        IN, OUT
    }

    private NetStat(final Builder builder) {
        sourceName = builder.sourceName;
        inTotal = builder.inTotal;
        outTotal = builder.outTotal;
        inPeak = builder.inPeak;
        outPeak = builder.outPeak;
        inAverages = ImmutableList.copyOf(builder.inAverages);
        outAverages = ImmutableList.copyOf(builder.outAverages);
        su = builder.su;
    }

    /**
     * Returns a boxed value: the name for SOURCE, a truncated average, the peak or total for the
     * chosen direction, and an empty string for BLANK.
     */
    public Object getColumnValue(final StatColumn statColumn, final IO io) {
        switch(statColumn) {
            case SOURCE:
                return sourceName;
            case ONE_SEC:
            case TEN_SEC:
            case ONE_MIN:
            case FIVE_MIN:
                long columnAverage = getColumnAverage(statColumn, io);
                return columnAverage;
            case PEAK:
                return (io == IN) ? inPeak : outPeak;
            case TOTAL:
                return (io == IN) ? inTotal : outTotal;
        }
        return "";
    }

    /**
     * Picks the average by list position; the cast truncates toward zero, e.g. 2.7 becomes 2 and
     * -1.0 stays -1. With fewer than four entries the later windows throw
     * IndexOutOfBoundsException; non-window columns return -1.
     */
    public long getColumnAverage(final StatColumn statColumn, final IO io) {
        final List<TimeAverage> averages = (io == IO.IN) ? inAverages : outAverages;
        switch(statColumn) {
            case ONE_SEC:
                return (long)averages.get(0).average;
            case TEN_SEC:
                return (long)averages.get(1).average;
            case ONE_MIN:
                return (long)averages.get(2).average;
            case FIVE_MIN:
                return (long)averages.get(3).average;
        }
        return -1;
    }

    public String getSourceName() {
        return sourceName;
    }

    public long getPeak(final IO io) {
        return (io == IO.IN) ? inPeak : outPeak;
    }

    public long getTotal(final IO io) {
        return (io == IO.IN) ? inTotal : outTotal;
    }

    @Override
    public int compareTo(final NetStat netStat) {
        return sourceName.compareTo(netStat.sourceName);
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append(String.format(LEFT_FORMAT, sourceName));
        builder.append(String.format(LEFT_FORMAT, "in"));
        for (final TimeAverage timeAverage : inAverages) {
            builder.append(String.format(LEFT_FORMAT, StringOut.formatBytes((long)timeAverage.average, su) + "/s"));
        }
        builder.append(String.format(LEFT_FORMAT,StringOut.formatBytes(inPeak, su) + "/s"));
        builder.append(String.format(LEFT_FORMAT,StringOut.formatBytes(inTotal, su)));
        builder.append(System.lineSeparator());
        builder.append(String.format(LEFT_FORMAT, " "));
        builder.append(String.format(LEFT_FORMAT, "out"));
        for (final TimeAverage timeAverage : outAverages) {
            builder.append(String.format(LEFT_FORMAT, StringOut.formatBytes((long)timeAverage.average, su) + "/s"));
        }

        builder.append(String.format(LEFT_FORMAT,StringOut.formatBytes(outPeak, su) + "/s"));
        builder.append(String.format(LEFT_FORMAT, StringOut.formatBytes(outTotal, su)));
        builder.append(System.lineSeparator());

        return builder.toString();
    }

    public static class Builder {
        /**
         * Defaults let a row be built with only a name: totals and peaks 0, SI units, no averages.
         */
        String sourceName = "N/A";
        long inTotal = 0;
        long outTotal = 0;
        long inPeak = 0;
        long outPeak = 0;
        private final List<TimeAverage> inAverages = new ArrayList<>();
        private final List<TimeAverage> outAverages = new ArrayList<>();
        StringOut.BinaryUnit su = StringOut.BinaryUnit.SI;

        public Builder sourceName(final String sourceName) {
            this.sourceName = sourceName;
            return this;
        }

        public Builder inTotal(final long inTotal) {
            this.inTotal = inTotal;
            return this;
        }

        public Builder outTotal(final long outTotal) {
            this.outTotal = outTotal;
            return this;
        }

        /**
         * Each call appends, so call order sets the column position, and a second call for one
         * window shifts every later column.
         */
        public Builder inAverage(final int timeDelta, final double inAverage) {
            inAverages.add(new TimeAverage(timeDelta, inAverage));
            return this;
        }

        public Builder outAverage(final int timeDelta, final double outAverage) {
            outAverages.add(new TimeAverage(timeDelta, outAverage));
            return this;
        }

        public Builder inPeak(final long inPeak) {
            this.inPeak = inPeak;
            return this;
        }

        public Builder outPeak(final long outPeak) {
            this.outPeak = outPeak;
            return this;
        }

        public Builder statUnit(final StringOut.BinaryUnit su) {
            this.su = su;
            return this;
        }

        /**
         * The built NetStat copies both average lists, so later Builder calls do not change rows
         * already built.
         */
        public NetStat build() {
            return new NetStat(this);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class TimeAverage {
        public final int timeDelta;
        public final double average;

        private TimeAverage(final int timeDelta, final double average) {
            this.timeDelta = timeDelta;
            this.average = average;
        }

        /**
         * Maps a window length to its header column; any length other than 1, 10, 60 or 300 maps
         * to BLANK.
         */
        public StatColumn getStatColumn() {
            switch (timeDelta) {
                case 1:
                    return StatColumn.ONE_SEC;
                case 10:
                    return StatColumn.TEN_SEC;
                case 60:
                    return StatColumn.ONE_MIN;
                case 300:
                    return StatColumn.FIVE_MIN;
            }
            return StatColumn.BLANK;
        }
    }
}
