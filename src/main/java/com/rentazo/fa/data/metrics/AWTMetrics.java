/*
 * An actor that, once started, sends itself a sample message every 100 ms and, on each, finds the
 * first thread whose name starts with AWT-EventQueue and records its CPU, wait and block times
 * under the top frame of its stack. After each sample the times of all entries are summed into
 * threadTime. A DEBUG_PRINT_STATS message logs up to 40 non-empty entries as AWTStat rows.
 * postStop cancels the timer.
 */
package com.rentazo.fa.data.metrics;

import akka.actor.Cancellable;
import akka.actor.UntypedAbstractActor;

import com.rentazo.util.StringOut;

import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import scala.concurrent.duration.Duration;
import scala.concurrent.duration.FiniteDuration;

/**
 * Samples the AWT event dispatch thread's stack on a timer and keeps, for each place the thread
 * was found in, the time it spent running, waiting and blocked there; the stats go to the
 * statistics log on request.
 */
public class AWTMetrics extends UntypedAbstractActor {

    public static enum AWTMessage {
        DEBUG_PRINT_STATS //sends the AWT stats to debug out
    }

    private static final String SAMPLE = "AWTMetrics.SAMPLE";
    private static final String AWT_THREAD_PREFIX = "AWT-EventQueue";
    private static final FiniteDuration SAMPLE_INTERVAL = Duration.create(100, TimeUnit.MILLISECONDS);
    private static final int MAX_PRINTED = 40;

    private final ThreadMXBean threadMXBean;
    /** one entry for each top stack frame the thread was sampled in */
    private final Map<StackTraceElement, StackState> stackStates = new HashMap<>();
    /**
     * Empty before preStart and after postStop, so postStop cancels only a timer that was
     * scheduled.
     */
    private Optional<Cancellable> cancellable = Optional.empty();
    /**
     * Passed to every AWTStat as the total against which its entry's time is set.
     */
    private long threadTime = 0;

    private AWTMetrics(ThreadMXBean threadMXBean) {
        this.threadMXBean = threadMXBean;
    }

    @Override
    public void preStart() {
        // The first sample arrives one interval after start, then one every 100 ms.
        cancellable = Optional.of(context().system().scheduler().schedule(SAMPLE_INTERVAL, SAMPLE_INTERVAL, self(), SAMPLE,
                context().dispatcher(), self()));
    }

    @Override
    public void postStop() {
        cancellable.ifPresent(Cancellable::cancel);
        cancellable = Optional.empty();
    }

    @Override
    public void onReceive(Object message) throws Throwable {
        // Without a bean every message is dropped, though the timer still fires.
        if (threadMXBean == null) {
            return;
        }
        if (SAMPLE.equals(message)) {
            sample();
        } else if (message == AWTMessage.DEBUG_PRINT_STATS) {
            StringOut.println("STATISTICS", statsString());
        }
    }

    private void sample() {
        // If several threads match the prefix, only the first in the dump is sampled.
        final Optional<ThreadInfo> awtThread = Arrays.stream(threadMXBean.dumpAllThreads(false, false))
                .filter(info -> info.getThreadName().startsWith(AWT_THREAD_PREFIX))
                .findFirst();
        // A thread with no frames has no top frame to key on.
        if (!awtThread.isPresent() || awtThread.get().getStackTrace().length == 0) {
            return;
        }
        final ThreadInfo info = awtThread.get();
        // The bean reports -1 when it cannot measure CPU time, and the wait and block times are -1
        // when contention monitoring is off; each is clamped to 0. Those two come in milliseconds
        // and are turned into nanoseconds, so 5 ms becomes 5,000,000.
        final long cpuTime = Math.max(0, threadMXBean.getThreadCpuTime(info.getThreadId()));
        final long waitTime = TimeUnit.MILLISECONDS.toNanos(Math.max(0, info.getWaitedTime()));
        final long blockTime = TimeUnit.MILLISECONDS.toNanos(Math.max(0, info.getBlockedTime()));
        final StackTraceElement top = info.getStackTrace()[0];
        final StackState state = stackStates.get(top);
        if (state == null) {
            // The full stack is kept only from the first sample at this frame.
            stackStates.put(top, new StackState(info.getThreadState(), cpuTime, waitTime, blockTime,
                    Collections.unmodifiableList(Arrays.asList(info.getStackTrace()))));
        } else {
            state.update(info.getThreadState(), cpuTime, waitTime, blockTime);
        }
        threadTime = stackStates.values().stream()
                .mapToLong(s -> s.getRunTime() + s.getWaitTime() + s.getBlockTime()).sum();
    }

    private String statsString() {
        final List<AWTStat> stats = new ArrayList<>();
        for (Map.Entry<StackTraceElement, StackState> entry : stackStates.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                stats.add(new AWTStat(entry.getKey(), entry.getValue(), threadTime));
            }
        }
        // Reversed, so the rows print from the greatest down by AWTStat's ordering.
        stats.sort(Collections.reverseOrder());
        // With no entries only the two heading lines are logged.
        return stats.stream().limit(MAX_PRINTED).map(AWTStat::toString)
                .collect(Collectors.joining(System.lineSeparator(),
                        "AWTMetrics" + System.lineSeparator() + AWTStat.AWTColumn.getFormattedColumns() + System.lineSeparator(), ""));
    }
}
