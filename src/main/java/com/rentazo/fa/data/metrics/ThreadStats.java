/*
 * An immutable list of the per-thread stats from one sample, with the interval length and the
 * total and per-processor CPU percentages. List calls go to an ImmutableList copy, so callers can
 * iterate or index it but mutators throw. toString renders a tagged block: a summary line, the
 * column header, then one row per thread with the highest CPU share first.
 */
package com.rentazo.fa.data.metrics;

import com.google.common.base.Joiner;
import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@SuppressWarnings("UnstableApiUsage")
public class ThreadStats extends ForwardingList<ThreadStat> {

    private static final Joiner JOINER = Joiner.on(System.lineSeparator());
    private static final String OPEN_TAG = "<threads>";
    private static final String CLOSE_TAG = "</threads>";

    /**
     * "%%" prints a literal percent sign; Delta converts the interval from nanoseconds to whole
     * seconds, so an interval under one second shows 0s.
     */
    private static final String SUMMARY = "%%CPU: %.2f, %%Sys: %.2f, #Threads: %d, Delta: %ds";


    final List<ThreadStat> threadStats;
    final long deltaTime;
    final double totalPercentCpu;
    final double normalizedPercentCpu;

    ThreadStats(Collection<ThreadStat> threadStats, long deltaTime, double totalPercentCpu, double normalizedPercentCpu) {
        // Copied so later changes to the caller's collection do not show through.
        this.threadStats = ImmutableList.copyOf(threadStats);
        this.deltaTime = deltaTime;
        this.totalPercentCpu = totalPercentCpu;
        this.normalizedPercentCpu = normalizedPercentCpu;
    }

    @Override
    protected List<ThreadStat> delegate() {
        return threadStats;
    }

    public long getDeltaTime() {
        return deltaTime;
    }

    public double getTotalPercentCpu() {
        return totalPercentCpu;
    }

    public double getNormalizedPercentCpu() {
        return normalizedPercentCpu;
    }

    public String getSummary() {
        return String.format(SUMMARY,
                totalPercentCpu,
                normalizedPercentCpu,
                threadStats.size(),
                TimeUnit.NANOSECONDS.toSeconds(deltaTime));
    }

    @Override
    public String toString() {
        final String prefix = JOINER.join(OPEN_TAG, getSummary(),
                ThreadStat.ThreadColumn.getFormattedColumns()) + System.lineSeparator();
        final String suffix = System.lineSeparator() + CLOSE_TAG;

        // Sorts a stream over the rows by descending percent; the stored order stays unchanged.
        return threadStats.stream().sorted((a, b) -> {
            try {
                double aCpu = a.getPercentCpu();
                double bCpu = b.getPercentCpu();
                return Double.compare(bCpu, aCpu);
            } catch (Exception ignore) {
                return 0;
            }
        }).map(s -> s.toString())
                .collect(Collectors.joining(System.lineSeparator(), prefix, suffix));
    }
}
