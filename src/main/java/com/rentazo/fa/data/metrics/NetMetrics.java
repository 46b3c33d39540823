/*
 * Samples per-connection byte counters once a second and turns them into rolling rates, peaks and
 * totals for other actors. Each scheduler tick runs updateStats, which writes every key's
 * cumulative in/out counts into 300-slot rings and raises per-second peaks. broadcastStats then
 * pushes a fresh NetStats snapshot to each registered listener. The rings, sampleCount and the
 * peak maps change only while a message is being handled, so they are read and written one message
 * at a time. netStats derives the 1 s, 10 s, 1 min and 5 min averages from ring deltas, and the
 * nested NetStats and StatColumn types render the snapshot as a fixed-width table.
 */
package com.rentazo.fa.data.metrics;

import static com.rentazo.fa.data.metrics.NetMetrics.StatColumn.FIVE_MIN;
import static com.rentazo.fa.data.metrics.NetMetrics.StatColumn.ONE_MIN;
import static com.rentazo.fa.data.metrics.NetMetrics.StatColumn.ONE_SEC;
import static com.rentazo.fa.data.metrics.NetMetrics.StatColumn.PEAK;
import static com.rentazo.fa.data.metrics.NetMetrics.StatColumn.SOURCE;
import static com.rentazo.fa.data.metrics.NetMetrics.StatColumn.TEN_SEC;
import static com.rentazo.fa.data.metrics.NetMetrics.StatColumn.TOTAL;
import static com.rentazo.fa.data.metrics.NetStat.IO.IN;
import static com.rentazo.fa.data.metrics.NetStat.IO.OUT;

import akka.actor.ActorRef;
import akka.actor.Cancellable;
import akka.actor.UntypedAbstractActor;

import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.NSubConnection;
import com.rentazo.fa.data.ServerConnectionCollection;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.debug.DebugId;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import scala.concurrent.duration.Duration;
import scala.concurrent.duration.FiniteDuration;

@SuppressWarnings("serial")
public class NetMetrics extends UntypedAbstractActor {
    /**
     * Every table cell is left-justified, padded to 12 characters and cut at 12, so columns stay
     * aligned and longer values lose their tail.
     */
    public static final String LEFT_FORMAT = "%-12.12s";

    /**
     * TOTAL_SAMPLES is the total number of ring elements.
     * It is also how many Samples can be in the past (the 5 min average).
     */
    private static final int TOTAL_SAMPLES = 60 * 5;

    /**
     * Commands understood by onReceive; ADD_LISTENER and REMOVE_LISTENER act on the sender of the
     * message, not on a payload.
     */
    public static enum NetMessage {
        SEND_STATS, DEBUG_PRINT_STATS, ADD_LISTENER, REMOVE_LISTENER
    }

    /**
     * A zero start delay makes the first tick arrive right away; the one-second UPDATE_DELTA is
     * what lets a one-tick delta be read as bytes per second.
     */
    private final FiniteDuration START_DELAY = Duration.create(0, TimeUnit.SECONDS);
    private final FiniteDuration UPDATE_DELTA = Duration.create(1, TimeUnit.SECONDS);
    /**
     * Shared empty snapshot returned whenever stats cannot be built.
     */
    private final NetStats NO_NET_STATS = new NetStats(ImmutableList.of());

    /**
     * Per-key rings of absolute counter readings, not deltas, indexed by sampleCount modulo
     * TOTAL_SAMPLES; rates come from differences between neighbouring slots.
     */
    private final Map<String, long[]> inSamples;
    private final Map<String, long[]> outSamples;
    /**
     * Counts ticks on which a market connection existed; it is never reset, so once past
     * TOTAL_SAMPLES the ring wraps and the oldest slot is overwritten.
     */
    private int sampleCount = 0;

    /**
     * Window lengths in ticks; their order fixes the order of averages in each NetStat, which
     * getColumnAverage reads by position 0 to 3.
     */
    private final int[] timeDeltas = new int[] {1, 10, 60, 300};

    private final Cancellable updateCancellable;
    private final List<String> allKeys;

    /**
     * Largest non-negative one-tick delta seen per key since start; a key is absent until two
     * samples exist, which netStats reports as -1.
     */
    private final Map<String, Long> inPeaks = new HashMap<>();
    private final Map<String, Long> outPeaks = new HashMap<>();

    /**
     * A linked set ignores repeated registration and delivers broadcasts in registration order.
     */
    private final LinkedHashSet<ActorRef> listeners = Sets.newLinkedHashSet();


    private final DebugId debug = DebugId.fromClass(getClass()).toDebugId();

    private NetMetrics() {
        // The timer sends TIMER_DELTA to this actor with itself as sender; the handle is kept so
        // postStop can cancel the repeating tick.
        updateCancellable = getContext()
                .system()
                .scheduler()
                .schedule(START_DELAY, UPDATE_DELTA, getSelf(), ActorInfo.TIMER_DELTA, getContext().dispatcher(), getSelf());

        // Market keys come first, then OE keys; netStats reports rows in this order.
        allKeys = new ArrayList<>();
        allKeys.addAll(NServerConnection.MARKET_CONNECTION_KEYS);
        allKeys.addAll(NServerConnection.OE_CONNECTION_KEYS);
        // each key requires 300 longs (2400 bytes) per cache
        inSamples = createSamplesCache(allKeys);
        outSamples = createSamplesCache(allKeys);
    }

    /**
     * computeIfAbsent keeps the first array, so a key listed in both key lists shares one ring.
     */
    private Map<String, long[]> createSamplesCache(final Iterable<String> keys) {
        Map<String, long[]> samples = new HashMap<>();
        for (final String key : keys) {
            samples.computeIfAbsent(key, k -> new long[TOTAL_SAMPLES]);
        }
        return samples;
    }

    @Override
    public void postStop() throws Exception {
        updateCancellable.cancel();
    }

    @Override
    public void onReceive(final Object message) throws Throwable {
        // A tick records samples before broadcasting, so listeners see averages that include any
        // sample just taken. Messages matching none of these branches are dropped without a reply.
        if (message.equals(ActorInfo.TIMER_DELTA)) {
            updateStats();
            broadcastStats();
        } else if (message.equals(NetMessage.SEND_STATS)) {
            // The reply goes to the sender only; asking for stats does not register the sender as
            // a listener.
            getSender().tell(netStats(), getSelf());
        } else if (message.equals(NetMessage.DEBUG_PRINT_STATS)) {
            printNetStats();
        } else if (message.equals(NetMessage.ADD_LISTENER)) {
            addListener(getSender());
        } else if (message.equals(NetMessage.REMOVE_LISTENER)) {
            removeListener(getSender());
        }
    }

    private void removeListener(final ActorRef listener) {
        listeners.remove(listener);
    }

    private void addListener(final ActorRef listener) {
        listeners.add(listener);
    }

    private void printNetStats() {
        StringOut.println(netStats().toString());
    }

    private void broadcastStats() {
        final NetStats netStats = netStats();
        for (final ActorRef listener : listeners) {
            listener.tell(netStats, getSelf());
        }
    }

    /**
     * With no market connection the whole tick is skipped and sampleCount does not advance, so
     * ring slots stay aligned with ticks that actually sampled.
     */
    private void updateStats() {
        NServerConnection marketConnection = getMarketConnection();
        if (marketConnection == null) {
            return;
        }
        // Post-increment: the slot used is the old count modulo 300, e.g. sampleCount 301 writes
        // slot 1 and leaves sampleCount at 302, which maxPeak and average rely on when locating
        // the newest slot.
        int sampleIndex = sampleCount++ % TOTAL_SAMPLES;

        for (String key : NServerConnection.MARKET_CONNECTION_KEYS) {
           updateSample(key, marketConnection, sampleIndex);
        }

        // When the OE connection is missing, market keys are already sampled but OE keys keep
        // whatever their slot held from the previous lap, zero on the first lap.
        NServerConnection oeConnection = getOEConnection();
        if (oeConnection == null) {
            return;
        }
        for (String key : NServerConnection.OE_CONNECTION_KEYS) {
            updateSample(key, oeConnection, sampleIndex);
        }
    }

    /**
     * The slot must be written before maxPeak runs, because the peak is the difference between
     * this slot and the one before it.
     */
    private void updateSample(final String key, final NServerConnection connection, final int sampleIndex) {
        final long totalBytesIn = getTotalBytesIn(key, connection);
        final long[] inSamplesArray = inSamples.get(key);
        inSamplesArray[sampleIndex] = totalBytesIn;
        maxPeak(key, sampleIndex, NetStat.IO.IN);

        final long totalBytesOut = getTotalBytesOut(key, connection);
        final long[] outSamplesArray = outSamples.get(key);
        outSamplesArray[sampleIndex] = totalBytesOut;
        maxPeak(key, sampleIndex, NetStat.IO.OUT);

    }

    private void maxPeak(final String key, final int currentIndex, final NetStat.IO io) {
        // totalSamples is the number of filled slots; before the ring fills the previous slot is
        // just currentIndex-1, afterwards modIndex wraps slot 0 back to 299.
        final int totalSamples = Math.min(sampleCount, TOTAL_SAMPLES);
        if (totalSamples < 2) {
            return;
        }
        final int prevIndex = modIndex(currentIndex - 1, totalSamples);
        final long[] samples = (io == NetStat.IO.IN) ? inSamples.get(key) : outSamples.get(key);
        final long delta = samples[currentIndex] - samples[prevIndex];
        // A negative delta means the counter went down, e.g. when the sub-connection vanishes and
        // reads as 0, and is not counted as a peak.
        if (delta < 0) {
            return;
        }
        final Map<String, Long> peaks = (io == IN) ? inPeaks : outPeaks;
        peaks.compute(key, (k, v) -> (v == null) ? delta : Math.max(v, delta));
    }

    /**
     * Returns null when there is no master user or it has no current connection; callers treat
     * null as nothing to sample or report.
     */
    private NServerConnection getMarketConnection() {
        final DataSource dataSource = UserData.getMasterUser();
        if (dataSource == null) {
            return null;
        }
        final NServerConnection connection = dataSource.getCurrentServerConnection();
        if (connection == null) {
            return null;
        }
        return connection;
    }

    private NServerConnection getOEConnection() {
        final ServerConnectionCollection serverConnections = OEServerConnection.getServerConnectionCollection();
        return serverConnections.getCurrentServerConnection();
    }

    /**
     * A missing sub-connection reads as zero bytes rather than failing, so the key still gets a
     * row.
     */
    private long getTotalBytesIn(final String key, final NServerConnection connection) {
        NSubConnection subConnection = connection.getSubConnection(key);
        if (subConnection == null) {
            return 0;
        }
        return subConnection.getByteCountIn();
    }

    private long getTotalBytesOut(final String key, final NServerConnection connection) {
        NSubConnection subConnection = connection.getSubConnection(key);
        if (subConnection == null) {
            return 0;
        }
        return subConnection.getByteCountOut();
    }

    /**
     * Builds one NetStat per key from the live counters plus ring averages and peaks; any
     * exception while building is logged and yields the empty snapshot instead of escaping
     * onReceive.
     */
    private NetStats netStats() {
        try {
            final NServerConnection marketConnection = getMarketConnection();
            if (marketConnection == null) {
                return NO_NET_STATS;
            }
            final NServerConnection oeConnection = getOEConnection();

            // Without an OE connection only market keys are reported, so no row is built against a
            // null connection.
            final Iterable<String> keys = (oeConnection == null) ? NServerConnection.MARKET_CONNECTION_KEYS : allKeys;

            final ImmutableList.Builder<NetStat> statsBuilder = ImmutableList.builder();

            for (final String key : keys) {
                // Only the key "oe" is read from the OE connection; every other key, including
                // other OE keys, is read from the market connection.
                final NServerConnection connection = key.equals("oe") ?  oeConnection :  marketConnection;
                final NetStat.Builder nsBuilder = NetStat.builder();
                nsBuilder.sourceName(key);

                // Totals are read live at call time, not from the last ring slot, so on SEND_STATS
                // they can be ahead of the averages.
                nsBuilder.inTotal(getTotalBytesIn(key, connection));
                nsBuilder.outTotal(getTotalBytesOut(key, connection));

                for (final int timeDelta : timeDeltas) {
                    double inAverage = average(timeDelta, inSamples.get(key));
                    nsBuilder.inAverage(timeDelta, inAverage);

                    double outAverage = average(timeDelta, outSamples.get(key));
                    nsBuilder.outAverage(timeDelta, outAverage);
                }
                // -1 marks a key with no recorded peak yet; NetStats.sumStatColumn drops negative
                // peaks when summing.
                final long inPeak = inPeaks.getOrDefault(key, -1L);
                nsBuilder.inPeak(inPeak);

                final long outPeak = outPeaks.getOrDefault(key, -1L);
                nsBuilder.outPeak(outPeak);

                final NetStat netStat = nsBuilder.build();
                statsBuilder.add(netStat);
            }

            return new NetStats(statsBuilder.build());
        } catch (final Exception e) {
            debug.exception(e);
        }
        return NO_NET_STATS;
    }

    /**
     * Returns the mean one-tick byte delta over the newest slots. The window is clipped to the
     * filled slots and made even, yielding sampleSize-1 deltas: sampleCount 5 with a 10-tick
     * window gives size 4, mruIndex 4, startIndex 1, pairs (1,2),(2,3),(3,4), sum divided by 3.
     */
    private double average(final int sampleSize_, final long[] samples) {
        // Windows longer than the ring cannot be served; none of timeDeltas exceeds 300.
        if (sampleSize_ > TOTAL_SAMPLES) {
            return -1;
        }
        final int totalSamples = Math.min(sampleCount, TOTAL_SAMPLES);
        // With fewer than two samples there is no delta, so the rate is 0.
        if (totalSamples < 2) {
            return 0;
        }
        int sampleSize = totalSamples < sampleSize_ ? totalSamples : sampleSize_;
        // A one-tick window is widened to two slots so it has exactly one delta.
        if (sampleSize == 1) {
            sampleSize = 2;
        }
        // Odd sizes drop one slot: 7 filled slots with a 10-tick window become 6, giving 5 deltas.
        sampleSize = sampleSize % 2 == 0 ? sampleSize : sampleSize - 1;
        final int mruIndex = (sampleCount - 1) % TOTAL_SAMPLES;
        // Wrapped example: sampleCount 302 and window 10 give mruIndex 1, startIndex modIndex(-8,
        // 300) = 292 and endIndex 301, so the pairs run 292 to 299, then (299,0) and (0,1).
        final int startIndex = modIndex(mruIndex - sampleSize + 1, totalSamples);
        final int endIndex = startIndex + sampleSize - 1;
        long sum = 0;
        // Walks consecutive slot pairs, wrapping from the last array slot to slot 0.
        for (int i = startIndex; i < endIndex; ++i) {
            final int prevIndex = i % totalSamples;
            final int nextIndex = (i + 1) % totalSamples;

            long delta = 0;
            try {
                // A next slot of zero is read as not yet sampled and adds nothing; an out-of-range
                // index is logged and also counts as zero.
                delta = samples[nextIndex] > 0 ? samples[nextIndex] - samples[prevIndex] : 0;
            } catch (final ArrayIndexOutOfBoundsException e) {
                debug.error(e.getMessage() + " [average] <" + (i - startIndex) + "> prevIndex: " + prevIndex + ", index: " + nextIndex + ", sampleSize: " + sampleSize + ", samples.length: " + samples.length);
            }
            // A counter drop anywhere in the window makes the whole average -1 rather than mixing
            // in a negative delta.
            if (delta < 0) {
                return -1;
            }
            sum += delta;
        }
        // Divides by the number of deltas, sampleSize-1, which is at least 1 because sampleSize is
        // even and at least 2.
        return (double)sum / (sampleSize - 1);

    }

    /**
     * Modulo that never returns a negative index: modIndex(-1, 300) is 299 where plain % gives -1.
     */
    private static int modIndex(final int numerator, final int denominator) {
        int result = numerator % denominator;
        if (result < 0) {
            result = result + denominator;
        }
        return result;
    }

    /**
     * Immutable list of per-source rows with column sums and table rendering; List calls go to the
     * copied ImmutableList, so one snapshot can be sent to every listener unchanged.
     */
    public static class NetStats extends ForwardingList<NetStat> {
        private final ImmutableList<NetStat> delegate;

        private NetStats(final Iterable<NetStat> netStats) {
            super();
            delegate = ImmutableList.copyOf(netStats);
        }

        /**
         * Averages are truncated to long per row before summing; PEAK drops the -1 no-peak
         * markers; SOURCE and BLANK have no numeric sum and give -1.
         */
        public long sumStatColumn(final StatColumn statColumn, final NetStat.IO io) {
            switch(statColumn) {
                case ONE_SEC:
                case TEN_SEC:
                case ONE_MIN:
                case FIVE_MIN:
                    return delegate.stream().mapToLong(n -> n.getColumnAverage(statColumn, io)).sum();
                case PEAK:
                    return delegate.stream().mapToLong(n -> (io == IN) ? n.inPeak : n.outPeak).filter(p -> p >= 0).sum();
                case TOTAL:
                    return delegate.stream().mapToLong(n -> (io == IN) ? n.inTotal : n.outTotal).sum();
                default:
                    return -1;
            }
        }

        /**
         * Insertion order follows the table columns, ONE_SEC through TOTAL.
         */
        Map<StatColumn, Long> totals(final NetStat.IO io) {
            final ImmutableMap.Builder<StatColumn, Long> builder = ImmutableMap.builder();

            builder.put(ONE_SEC, sumStatColumn(ONE_SEC, io));
            builder.put(TEN_SEC, sumStatColumn(TEN_SEC, io));
            builder.put(ONE_MIN, sumStatColumn(ONE_MIN, io));
            builder.put(FIVE_MIN, sumStatColumn(FIVE_MIN, io));
            builder.put(PEAK, sumStatColumn(PEAK, io));
            builder.put(TOTAL, sumStatColumn(TOTAL, io));

            return builder.build();
        }

        /**
         * Each total is rendered in SI byte units into a 12-character cell; unlike NetStat rows,
         * the rate cells carry no "/s" suffix.
         */
        String getFormattedTotals(final NetStat.IO io) {
            final Map<StatColumn, Long> totals = totals(io);
            final StringBuilder builder = new StringBuilder();

            builder.append(String.format(LEFT_FORMAT, StringOut.formatBytes(totals.get(ONE_SEC), StringOut.BinaryUnit.SI)));
            builder.append(String.format(LEFT_FORMAT, StringOut.formatBytes(totals.get(TEN_SEC), StringOut.BinaryUnit.SI)));
            builder.append(String.format(LEFT_FORMAT, StringOut.formatBytes(totals.get(ONE_MIN), StringOut.BinaryUnit.SI)));
            builder.append(String.format(LEFT_FORMAT, StringOut.formatBytes(totals.get(FIVE_MIN), StringOut.BinaryUnit.SI)));
            builder.append(String.format(LEFT_FORMAT, StringOut.formatBytes(totals.get(PEAK), StringOut.BinaryUnit.SI)));
            builder.append(String.format(LEFT_FORMAT, StringOut.formatBytes(totals.get(TOTAL), StringOut.BinaryUnit.SI)));
            return builder.toString();
        }

        /**
         * Two lines shaped like a NetStat row: TOTALS and in, then a blank source cell and out.
         */
        String getTotalsSuffix() {
            final StringBuilder builder = new StringBuilder();
            builder.append(String.format(LEFT_FORMAT, "TOTALS"));
            builder.append(String.format(LEFT_FORMAT, "in"));
            builder.append(getFormattedTotals(IN));
            builder.append(System.lineSeparator());
            builder.append(String.format(LEFT_FORMAT, " "));
            builder.append(String.format(LEFT_FORMAT, "out"));
            builder.append(getFormattedTotals(OUT));
            builder.append(System.lineSeparator());
            return builder.toString();
        }

        @Override
        protected List<NetStat> delegate() {
            return delegate;
        }

        @Override
        public String toString() {
            // Prints "<network>", the header, rows joined by line separators, the totals and
            // "</network>"; with no rows, as in NO_NET_STATS, only header and totals appear.
            return delegate.stream().map(n -> n.toString()).collect(Collectors.joining(System.lineSeparator(), "<network>" + System.lineSeparator() + StatColumn.getFormattedColumns(), System.lineSeparator() + getTotalsSuffix() + System.lineSeparator() + "</network>"));
        }
    }

    /**
     * Header order; BLANK sits above the in/out label that each row places second.
     */
    private static final List<StatColumn> STAT_COLUMNS = ImmutableList.of(SOURCE, StatColumn.BLANK, ONE_SEC, TEN_SEC, ONE_MIN, FIVE_MIN, PEAK, TOTAL);

    public static enum StatColumn {
        SOURCE("Source"), BLANK(" "), ONE_SEC("1 Sec"), TEN_SEC("10 Sec"), ONE_MIN("1 Min"), FIVE_MIN("5 Min"), PEAK("Peak"), TOTAL("Total");

        final String title;

        private StatColumn(final String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            return title;
        }

        /**
         * Builds one header line with every title in a 12-character cell, ending with a line
         * separator.
         */
        public static String getFormattedColumns() {
            final StringBuilder builder = new StringBuilder();
            for (StatColumn statColumn : STAT_COLUMNS) {
                builder.append(String.format(LEFT_FORMAT, statColumn));
            }
            builder.append(System.lineSeparator());
            return builder.toString();
        }
    }
}
