/*
 * An actor that samples the JVM's threads through a ThreadMXBean and publishes per-thread CPU
 * statistics. Each sample calls updateThreads, which drops entries for threads that no longer
 * exist, creates a ThreadMetric for each new thread and updates the rest with the CPU time used
 * since their last sample. threadStats then turns those deltas into ThreadStat values and a
 * ThreadStats summary over the wall time since the previous sample. Sampling happens on demand
 * (SEND_STATS, DEBUG_PRINT_STATS, a new listener) or on a repeating timer started by sending a
 * FiniteDuration, whose ticks are pushed to every registered listener.
 */
package com.rentazo.fa.data.metrics;

import akka.actor.ActorRef;
import akka.actor.Cancellable;
import akka.actor.Inbox;
import akka.actor.UntypedAbstractActor;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.debug.DebugId;

import java.io.Serializable;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.eclipse.collections.api.block.procedure.primitive.LongProcedure;
import org.eclipse.collections.impl.map.mutable.primitive.LongObjectHashMap;
import org.eclipse.collections.impl.set.mutable.primitive.LongHashSet;

import scala.concurrent.duration.Duration;
import scala.concurrent.duration.FiniteDuration;

public class ThreadMetrics extends UntypedAbstractActor {

    public static enum ThreadMessage {
        SEND_STATS, //Send the stats
        DEBUG_PRINT_STATS, //sends the thread stats to debug out
        ADD_LISTENER, //adds the sender to the list of listeners for updates
        REMOVE_LISTENER; //removes the sender from the list of listeners for updates
    }

    /**
     * Returned when a sample throws, so requesters and listeners still get a non-null, empty
     * result.
     */
    private final static ThreadStats NO_THREAD_STATS = new ThreadStats(ImmutableList.of(), 0, 0, 0);

    /**
     * Holds the repeating timer while one runs; it is cancelled when a new duration arrives and
     * when the actor stops.
     */
    private Optional<Cancellable> cancellable = Optional.empty();
    private final FiniteDuration START_DELAY = Duration.create(0, TimeUnit.SECONDS);


    /**
     * Keyed by thread id; each entry keeps the CPU time seen at that thread's previous sample.
     */
    private final LongObjectHashMap<ThreadMetric> threadInfoStats = new LongObjectHashMap<>();
    /**
     * Scratch set reused by updateThreads and cleared at the end of each pass.
     */
    private final LongHashSet deadThreads = new LongHashSet();
    private final Set<ActorRef> listeners = new HashSet<>();
    private final ThreadMXBean threadMXBean;
    final private int numProcs = Runtime.getRuntime().availableProcessors();
    private final DebugId debug = DebugId.fromClass(this).toDebugId();
    /**
     * Starts at construction, so the first sample's interval matches the baselines updateThreads
     * records in the constructor.
     */
    private long lastSampleTime = System.nanoTime();

    private ThreadMetrics(ThreadMXBean threadMXBean) {
        this.threadMXBean = threadMXBean;
        // Priming the baselines here lets the first real sample report deltas instead of treating
        // every thread as new. A failure is only logged and the actor still starts.
        try {
            updateThreads();
        } catch (Exception e) {
            debug.exception(e);
        }
    }

    @Override
    public void postStop() throws Exception {
        cancellable.ifPresent(c -> c.cancel());
        cancellable = Optional.empty();
    }

    @Override
    public void onReceive(Object message) throws Throwable {

        // With no MXBean every message is dropped, requests included, so senders get no reply.
        if (threadMXBean == null) {
            return;
        }
        // A timer tick takes one sample and sends the same ThreadStats to all listeners, so they
        // all see the same interval.
        if (message.equals(ActorInfo.TIMER_DELTA)) {
            final ThreadStats threadStats = threadStats();
            for (ActorRef listener : listeners) {
                listener.tell(threadStats, self());
            }
        } else if (message.equals(ThreadMessage.ADD_LISTENER)) {
            addListener(sender());
        } else if (message.equals(ThreadMessage.REMOVE_LISTENER)) {
            removeListener(sender());
        } else if (message.equals(ThreadMessage.DEBUG_PRINT_STATS)) {
            printThreadStats();
        } else if (message.equals(ThreadMessage.SEND_STATS)) {
            sender().tell(threadStats(), self());
        } else if (message instanceof StackTraceRequest) {
            stackTraceRequest((StackTraceRequest) message);
        } else if (message instanceof FiniteDuration) {
            setSamplingDuration((FiniteDuration) message);
        }
    }

    /**
     * Returns the sum of CPU deltas for threads that were already tracked; a thread seen for the
     * first time only gets a baseline and adds nothing. Dead threads are the tracked ids minus the
     * current ids.
     */
    private long updateThreads() throws Exception {

        final long[] threadIds = threadMXBean.getAllThreadIds();
        final ThreadInfo[] threadInfos = threadMXBean.getThreadInfo(threadIds);

        deadThreads.addAll(threadInfoStats.keySet());
        deadThreads.removeAll(threadIds);
        // Entries for threads that have ended are removed, so they drop out of the reported list.
        deadThreads.forEach((LongProcedure & Serializable) l -> {
            ThreadMetric metric = threadInfoStats.remove(l);
        });
        deadThreads.clear();

        long totalCpuTime = 0;
        for (int i = 0; i < threadIds.length; ++i) {
            final long threadId = threadIds[i];
            final ThreadInfo threadInfo = threadInfos[i];
            if (threadInfo == null) {
                //thread must have become dead between calls to getAllThreadIds and getThreadInfo
                threadInfoStats.remove(threadId);
                continue;
            }
            // The MXBean returns -1 when CPU time measurement is disabled or the thread is no
            // longer alive; clamping to 0 keeps later deltas from starting below zero.
            long cpuTime = threadMXBean.getThreadCpuTime(threadId);
            if (cpuTime < 0) {
                cpuTime = 0;
            }
            ThreadMetric threadMetric = threadInfoStats.get(threadId);
            if (threadMetric == null) {
                threadMetric = new ThreadMetric(threadId, threadInfo, cpuTime);
                threadInfoStats.put(threadId, threadMetric);
            } else {
                threadMetric.update(threadInfo, cpuTime);
                totalCpuTime += threadMetric.deltaCpuTime;
            }
        }
        return totalCpuTime;
    }

    private void setSamplingDuration(FiniteDuration finiteDuration) {

        cancellable.ifPresent(c -> c.cancel());
        cancellable = Optional.empty();

        // A zero or negative length only cancels the timer, so sending a zero duration turns
        // periodic sampling off.
        if (finiteDuration.length() <= 0) {
            return; //clear out the timer
        }
        // The first tick fires at once because START_DELAY is zero, then every finiteDuration;
        // ticks go to self with self as sender.
        Cancellable updateCancellable =
                context().system().scheduler().schedule(START_DELAY, finiteDuration, self(), ActorInfo.TIMER_DELTA, context().dispatcher(), self());

        cancellable = Optional.of(updateCancellable);
    }

    private void stackTraceRequest(StackTraceRequest stackTraceRequest) {
        // Integer.MAX_VALUE asks for the full stack depth; a thread that is gone yields null,
        // which the response wraps as an empty Optional.
        final ThreadInfo threadInfo = threadMXBean.getThreadInfo(stackTraceRequest.threadId, Integer.MAX_VALUE);
        stackTraceRequest.sendToRef.tell(new StackTraceResponse(stackTraceRequest.threadId, threadInfo), self());
    }


    private void printThreadStats() {
        debug.info(threadStats().toString());
    }

    /**
     * Wall time since the previous sample is the denominator. Total percent counts all cores and
     * can exceed 100; normalized divides by the processor count. Example: 1.5 s of CPU over a 1 s
     * interval on 4 processors gives 150 total and 37.5 normalized. A thread's percent is its
     * share of the summed CPU delta, so a thread with 0.3 s of that 1.5 s gets 20.
     */
    private ThreadStats threadStats() {

        try {
            final long sampleTime = System.nanoTime();
            final long deltaTime = sampleTime - lastSampleTime;
            // The timestamp advances before updateThreads runs, so a sample that throws still
            // starts the next interval from now.
            lastSampleTime = sampleTime;
            final long totalCpuTime = updateThreads();
            final double totalPercentCpu = ((double) totalCpuTime / (double) deltaTime) * 100d;
            final double normalizedPercentCpu = ((double) totalCpuTime / (double) deltaTime / numProcs) * 100d;
            return threadInfoStats.values().stream().map(
                    i -> {
                        double percentCpu = 0;
                        if (totalCpuTime > 0) {
                            percentCpu = (((double) i.deltaCpuTime / (double) totalCpuTime) * 100d);
                        }
                        return new ThreadStat(i.threadInfo, i.deltaCpuTime, percentCpu);
                    }).collect(Collectors.collectingAndThen(Collectors.toList(), r -> new ThreadStats(r, deltaTime, totalPercentCpu, normalizedPercentCpu)));
        } catch (Exception e) {
            debug.exception(e);
        }
        return NO_THREAD_STATS;

    }

    private void addListener(ActorRef listener) {
        // Only a newly added listener gets an immediate sample; adding an existing one sends
        // nothing. That sample also moves lastSampleTime, so the next timer tick covers a shorter
        // interval.
        if (listeners.add(listener)) {
            final ThreadStats threadStats = threadStats();
            listener.tell(threadStats, self());
        }
    }

    private void removeListener(ActorRef listener) {
        listeners.remove(listener);
    }

    /**
     * Per-thread CPU baseline in nanoseconds and the delta from the latest sample, plus the latest
     * ThreadInfo snapshot.
     */
    static class ThreadMetric {
        final long threadId;
        ThreadInfo threadInfo;
        long lastCpuTime = 0;
        long deltaCpuTime = 0;
        long lastBlockTime = 0;

        private ThreadMetric(long id, ThreadInfo threadInfo, long initialCpuTime) {
            threadId = id;
            this.threadInfo = threadInfo;
            lastCpuTime = initialCpuTime < 0 ? 0 : initialCpuTime;
        }

        /**
         * The delta is clamped to 0 if CPU time went backwards: readings of 500 then 300 give 0
         * and rebase to 300.
         */
        public void update(ThreadInfo threadInfo, long cpuTime) {
            this.threadInfo = threadInfo;
            long deltaCpuTime = cpuTime - this.lastCpuTime;
            if (deltaCpuTime < 0) {
                deltaCpuTime = 0;
            }
            this.lastCpuTime = cpuTime;
            this.deltaCpuTime = deltaCpuTime;
        }
    }

    /**
     * Asks for one thread's full stack; the StackTraceResponse goes to sendToRef, not to the
     * sender.
     */
    public static class StackTraceRequest {
        final long threadId;
        final ActorRef sendToRef;

        public StackTraceRequest(long threadId, ActorRef sendTo) {
            this.threadId = threadId;
            // A null target is rejected here, since the reply has nowhere else to go.
            this.sendToRef = Objects.requireNonNull(sendTo);
        }
    }

    public static class StackTraceResponse {
        final long threadId;
        final Optional<ThreadInfo> threadInfoOptional;

        public StackTraceResponse(long threadId, ThreadInfo threadInfo) {
            this.threadId = threadId;
            // Empty when the thread no longer exists or its info could not be obtained.
            this.threadInfoOptional = Optional.ofNullable(threadInfo);
        }


        public long getThreadId() {
            return threadId;
        }

        public Optional<ThreadInfo> getThreadInfoOptional() {
            return threadInfoOptional;
        }
    }

    /**
     * Sends one SEND_STATS to the shared thread-metrics actor and prints the reply if it arrives
     * within 5 seconds; on a timeout it prints nothing.
     */
    public static void main(String args[]) {
        Inbox inbox = Inbox.create(TMSystem.system());
        inbox.send(Metrics.threadRef(), ThreadMessage.SEND_STATS);
        Object response = null;
        try {
            response = inbox.receive(Duration.create(5, TimeUnit.SECONDS));
            if (response instanceof ThreadStats) {
                System.out.println(response.toString());
            }
        } catch (TimeoutException ignore) {
        }
    }
}
