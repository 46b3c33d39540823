/*
 * Runs a fixed pool of ColumnCalculator children. Incoming row composites are buffered per RowKey,
 * and a single timer that re-arms itself after each tick drains the buffer into batches carrying
 * only the field groups whose interval has elapsed. A column-format change stops the timer, pushes
 * the new format to workers and listener, asks the sender to resend composites, and restarts the
 * timer. Row-format changes and CLEAR flush instead: the buffer is cleared and messages are
 * stashed until every worker acknowledges. The running-query count, the per-group timestamps and
 * the interval settings together decide what each tick computes.
 */
package com.rentazo.fa.data.tm.calculator.column;

import akka.actor.AbstractActor;
import akka.actor.AbstractActorWithStash;
import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.Terminated;
import akka.actor.TimerSchedulerImpl;
import akka.routing.ActorRefRoutee;
import akka.routing.Broadcast;
import akka.routing.Routee;
import akka.routing.Router;
import akka.routing.SmallestMailboxRoutingLogic;

import com.google.common.base.Strings;
import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.calculator.compute.ComputeIntervals;
import com.rentazo.fa.data.tm.calculator.compute.ComputeProfile;
import com.rentazo.fa.data.tm.calculator.row.ComputeColumnRows;
import com.rentazo.fa.data.tm.calculator.row.RowCalculator;
import com.rentazo.fa.data.tm.calculator.row.RowKey;
import com.rentazo.fa.data.tm.composite.RowComposite;
import com.rentazo.fa.data.tm.debug.DebugId;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.service.ServiceMessage;
import com.rentazo.fa.data.tm.service.ServiceMessages;
import com.rentazo.fa.data.tm.treetable.ListenerColumnFormat;
import com.rentazo.fa.data.tm.treetable.RowFormat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import scala.Option;
import scala.concurrent.duration.Duration;
import scala.concurrent.duration.FiniteDuration;

/**
 * Intercepts {@link RowFormat} messages.
 * Caches {@link RowCalculator.RowComposites} keyed by {@link RowKey} until a timer expires.
 * When the timer expires, the cache is copied, cleared and partitioned into {@link ColumnWork} for the
 * {@link ColumnCalculator} routees. {@link ComputeColumnRows} are routed directly.
 * 
 * The work is distributed using a {@link akka.routing.SmallestMailboxRoutingLogic} router.
 * The {@link ComputedRows} are then sent to the actor of the {@link ListenerColumnFormat} to process for display.
 */
public class ColumnRouter extends AbstractActorWithStash {

    /**
     * Half the processors plus one, never fewer than 5: 8 processors give max(5, 5) = 5 workers,
     * and 16 give 9. FlushProcedure expects exactly this many acks.
     */
    public static final int NUM_FIELD_WORKERS = Math.max(Runtime.getRuntime().availableProcessors() / 2 + 1, 5);
    /**
     * Row count at which composites are sent on their own or a batch is closed, as traced in
     * sendWorkNow.
     */
    private static final int SIZE_THRESHOLD = 100;
    private static final Object TIMER_KEY =
            ColumnRouter.class.getSimpleName().toLowerCase() + "_timer_key";

    private final DebugId debug = DebugId.fromClass(this).showHashCode(getSelf()).toDebugId();
    private final Object cacheLock = new Object();
    /**
     * Holds only the latest composite per RowKey; each tick snapshots and clears it.
     */
    private final HashMap<RowKey, RowComposite> sendWorkCache = new HashMap<>();
    private ListenerColumnFormat listenerFormat = ListenerColumnFormat.EMPTY_LISTENER_FORMAT;
    private Router router;
    private ComputeIntervals computeIntervals = ComputeIntervals.EMTPY;
    /**
     * May go to zero or above; any positive value forces all field groups on the next tick.
     */
    private int queryCount = 0; // number of running queries, tracked from service messages
    /**
     * A value of -1 means the group has not been sent since the last reset, so the next tick
     * includes it unconditionally.
     */
    private long lastStandardFieldTime = -1;
    private long lastCustomFieldTime = -1;
    private long lastTimedFieldTime = -1;

    private final TimerSchedulerImpl timers;

    public ColumnRouter() {

        ImmutableList.Builder<Routee> routeeBuilder = ImmutableList.builder();
        for (int i = 0; i < NUM_FIELD_WORKERS; i++) {
            // Each child is watched, so its stop arrives here as Terminated and handleTerminated
            // replaces it.
            ActorRef ref =
                    getContext().actorOf(
                            Props.create(ColumnCalculator.class),
                            PathId.fromClass(ColumnCalculator.class).toAkkaUniqueId());
            getContext().watch(ref); // register terminated
            routeeBuilder.add(new ActorRefRoutee(ref));
        }
        router = new Router(new SmallestMailboxRoutingLogic(), routeeBuilder.build());
        timers = new TimerSchedulerImpl(getContext());
    }

    @Override
    public void aroundPreRestart(Throwable reason, Option<Object> message) {
        // Pending timers are cancelled before restart and stop, so no timer message outlives this
        // actor instance.
        timers.cancelAll();
        super.aroundPreRestart(reason, message);
    }

    @Override
    public void aroundPostStop() {
        timers.cancelAll();
        super.aroundPostStop();
    }

    @Override
    public void preStart() throws Exception {
        debug.start(getSelf());
    }

    public void postStop() {
        // Stops the timer, releases the listener and empties the buffer so nothing is held after
        // stop.
        stopTimer();
        listenerFormat = ListenerColumnFormat.EMPTY_LISTENER_FORMAT;
        synchronized (cacheLock) {
            sendWorkCache.clear();
        }
        debug.stop(getSelf());
    }

    public AbstractActor.Receive createReceive() {
        return receiveBuilder()
                .match(TimerSchedulerImpl.TimerMsg.class, msg -> timerMessage(msg))
                .match(RowCalculator.RowComposites.class, msg -> calculateRowComposites(msg))
                .match(ComputeColumnRows.class, msg -> calculateFieldRowComposites(msg))
                .match(RowCalculator.RemoveRowKeys.class, msg -> removeRowKeys(msg))
                .match(ServiceMessage.class, msg -> serviceMessage(msg))
                .match(ListenerColumnFormat.class, msg -> setListenerColumnFormat(msg))
                .match(RowFormat.class, msg -> updateRowFormat(msg))
                .match(ActorInfo.class, msg -> actorInfo(msg))
                .match(Terminated.class, msg -> handleTerminated(msg))
                .match(ComputeIntervals.class, msg -> computeIntervals(msg))
                .matchAny(
                        m -> {
                            debug.unhandled(m, getSender());
                            unhandled(m);
                        })
                .build();
    }

    private void timerMessage(TimerSchedulerImpl.TimerMsg timerMsg) {
        Object message = timers.interceptTimerMsg(timerMsg);
        // Only a timer message resolving to TIMER_DELTA triggers work. Because the timer is
        // single-shot, rescheduling after each send is what makes ticks periodic.
        if (Objects.equals(ActorInfo.TIMER_DELTA, message)) {
            sendWorkNow();
            sendTimer(); // schedule next TIMER_DELTA
        }
    }

    // updates 'queryCount'
    private void serviceMessage(ServiceMessage serviceMessage) {
        // Counted up on query start and down on completion; other service messages are ignored.
        if (ServiceMessages.isQueryStart(serviceMessage)) {
            queryCount++;
        } else if (ServiceMessages.isQueryComplete(serviceMessage)) {
            queryCount--;
        }
    }

    private void updateRowFormat(RowFormat message) {
        // forward keeps the original sender for the listener; the flush then drops buffered rows
        // computed under the old row format.
        listenerFormat.getActorRef().forward(message, getContext());
        flush();
    }

    private void flush() {
        // Stopping the timer also resets field times, so the first tick after the flush computes
        // every group.
        stopTimer();
        synchronized (cacheLock) {
            sendWorkCache.clear();
        }
        // Passing false pushes the flush behaviour on top, so unbecome in FlushProcedure returns
        // to createReceive. The broadcast names this actor as sender so each worker's FLUSH_ACK
        // comes back here.
        getContext().become(new FlushProcedure().get(), false);
        router.route(new Broadcast(ActorInfo.FLUSH), getSelf());
    }

    private void resetFieldTimes() {
        lastStandardFieldTime = -1;
        lastCustomFieldTime = -1;
        lastTimedFieldTime = -1;
    }

    private void handleTerminated(Terminated terminated) {
        // The timer is stopped while the pool is repaired and restarted at the end, which also
        // resets field times.
        stopTimer();
        router = router.removeRoutee(terminated.actor());
        ActorRef calculatorRef = getContext().actorOf(Props.create(ColumnCalculator.class));
        getContext().watch(calculatorRef);
        router = router.addRoutee(new ActorRefRoutee(calculatorRef));
        // A new worker starts with the empty format, so it is given the current one before any
        // work reaches it.
        calculatorRef.tell(listenerFormat, getSelf());
        debug.warn("Unexpected 'Terminated' message = " + terminated.toString());
        sendTimer();
    }

    private void actorInfo(ActorInfo actorInfo) {
        switch (actorInfo) {
            case LISTENER_REMOVE:
                // Results keep going to the empty format's actor until a new ListenerColumnFormat
                // arrives.
                listenerFormat = ListenerColumnFormat.EMPTY_LISTENER_FORMAT;
                break;
            case CLEAR:
                flush();
                break;
            case BENCH_START:
            case BENCH_STOP:
                // Broadcast keeps the original sender so every worker starts or stops its
                // benchmark together.
                router.route(new Broadcast(actorInfo), getContext().sender());
                break;
            default:
                debug.unhandled(actorInfo, getSender());
                unhandled(actorInfo);
                break;
        }
    }

    private void removeRowKeys(RowCalculator.RemoveRowKeys deletedRowKeys) {
        // Pending composites for removed keys are dropped so the next tick does not compute them.
        synchronized (cacheLock) {
            for (RowKey rowKey : deletedRowKeys) {
                sendWorkCache.remove(rowKey);
            }
        }
        // Every worker receives the removal and forwards it to the listener.
        router.route(new Broadcast(deletedRowKeys), getSender());
    }

    private void calculateRowComposites(RowCalculator.RowComposites rowComposites) {
        synchronized (cacheLock) {
            // A later composite with the same RowKey replaces the earlier one, so only the newest
            // is computed.
            for (RowComposite rowComposite : rowComposites) {
                sendWorkCache.put(rowComposite.getRowKey(), rowComposite);
            }
        }
    }

    private void calculateFieldRowComposites(ComputeColumnRows computeColumnRows) {
        // Routed straight to one worker, bypassing the buffer and the field-interval checks.
        router.route(computeColumnRows, getSelf());
    }

    private void setListenerColumnFormat(ListenerColumnFormat newListenerFormat) {
        if (isColumnFormatChange(newListenerFormat)) {
            // Stopping first resets field times, so the tick after sendTimer computes all groups
            // with the new format.
            stopTimer();
            listenerFormat = newListenerFormat;

            router.route(new Broadcast(listenerFormat), getSender()); // router to fields
            ActorRef listenerRef = listenerFormat.getActorRef();
            listenerRef.tell(listenerFormat, getSelf()); // route directly to Listener
            ActorRef actorRef = getContext().sender();
            // The sender is asked to send its composites again so values are recomputed under the
            // new fields or currency.
            actorRef.tell(ActorInfo.RESEND, getSelf()); // request RowComposite resend
            sendTimer();
        } else {
            debug.infoFormat(
                    "Ignoring %s message. No change detected.  currency=%s, fields=%s",
                    ListenerColumnFormat.class.getSimpleName(),
                    Strings.nullToEmpty(newListenerFormat.getCurrencyChange()),
                    newListenerFormat.toString());
        }
    }

    private boolean isColumnFormatChange(ListenerColumnFormat listenerColumnFormat) {
        String currencyChange = listenerColumnFormat.getCurrencyChange();
        // A non-empty currency change counts even if the field set is identical.
        if (!Strings.isNullOrEmpty(currencyChange)) { // any currency change is a 'change'
            return true;
        }
        // Compares against the current format's fields; equal sets with no currency change are
        // ignored.
        if (!listenerFormat.isEqualSetOf(listenerColumnFormat)) { // any change to fields is a 'change'
            return true;
        }
        return false;
    }

    /**
     * partition the cache into ColumnWork for routees
     */
    private void sendWorkNow() {
        Collection<RowComposite> rowCompositeList = null;
        Set<TMField> workFields = null;
        // The snapshot and clear happen under the lock; routing happens after it is released.
        synchronized (cacheLock) {
            if (sendWorkCache.isEmpty()) {
                return; // can't do anything until we get a RowComposites changes from a query
            }
            workFields = computeWorkFields();
            // When no group is due, the buffer is kept, so those rows wait for a later tick.
            if (workFields.isEmpty()) {
                return;
            }

            rowCompositeList = new ArrayList(sendWorkCache.values());
            sendWorkCache.clear();
        }
        int rowCount = 0;
        ImmutableList.Builder<RowComposite> rowCompositesBuilder = ImmutableList.builder();
        // With sizes 40, 70, 150, 30: 40 and 70 make 110, which is over 100, so they go as one
        // batch. 150 goes alone, and 30 is sent by the trailing check after the loop.
        for (RowComposite rowComposite : rowCompositeList) {
            // Larger RowComposite stream directly to routee. Otherwise aggregate.
            int rowSize = rowComposite.getSize();
            if (rowSize > SIZE_THRESHOLD) {
                ColumnWork work = new ColumnWork(workFields, rowComposite);
                router.route(work, getSelf());
            } else {
                rowCompositesBuilder.add(rowComposite);
                rowCount += rowSize;
                if (rowCount > SIZE_THRESHOLD) {
                    ColumnWork work = new ColumnWork(workFields, rowCompositesBuilder.build());
                    router.route(work, getSelf());
                    rowCompositesBuilder = ImmutableList.builder();
                    rowCount = 0;
                }
            }
        }
        // Sends the last partial batch, which is below the threshold.
        if (rowCount > 0) {
            ColumnWork work = new ColumnWork(workFields, rowCompositesBuilder.build());
            router.route(work, getSelf());
        }
    }

    private Set<TMField> computeWorkFields() {
        ImmutableSet.Builder<TMField> workFieldsBuilder = ImmutableSet.builder();
        // A group is due when never sent or when more than its interval has passed. With a 1000 ms
        // interval, a group last sent 1200 ms ago is included and re-stamped.
        long currentTime = System.currentTimeMillis();
        if (lastStandardFieldTime < 0 || currentTime - lastStandardFieldTime > getStandardInterval()) {
            workFieldsBuilder.addAll(listenerFormat.getStandardFields());
            lastStandardFieldTime = currentTime;
        }
        if (lastTimedFieldTime < 0 || currentTime - lastTimedFieldTime > getTimedInterval()) {
            workFieldsBuilder.addAll(listenerFormat.getTimedFields());
            lastTimedFieldTime = currentTime;
        }
        if (lastCustomFieldTime < 0 || currentTime - lastCustomFieldTime > getCustomInterval()) {
            workFieldsBuilder.addAll(listenerFormat.getCustomFields());
            lastCustomFieldTime = currentTime;
        }

        // The times are reset after building, so this tick's selection is unchanged but the next
        // tick includes every group.
        if (queryCount > 0) { // when a query is running, compute all fields
            resetFieldTimes();
        }

        return workFieldsBuilder.build();
    }

    private void sendTimer() {
        // Reusing TIMER_KEY replaces any timer already pending, so at most one tick is scheduled.
        timers.startSingleTimer(TIMER_KEY, ActorInfo.TIMER_DELTA, getTimerDuration());
    }

    private void stopTimer() {
        timers.cancel(TIMER_KEY);
        resetFieldTimes();
    }

    private void computeIntervals(ComputeIntervals computeIntervals) {
        stopTimer();
        // The new intervals take effect through sendTimer, and stopTimer also makes the next tick
        // compute all groups.
        this.computeIntervals = computeIntervals;
        debug.infoFormat(
                "<startTimer> %s computeInterval set to %s, isTimedFields=%b, isCustomFields=%b",
                listenerFormat.getViewType().toString(),
                getTimerDuration().toString(),
                listenerFormat.isTimedFields(),
                listenerFormat.isCustomFields());
        sendTimer();
    }

    // return the shortest interval among the Standard, Timed and Custom fields present
    private FiniteDuration getTimerDuration() {
        // For example, standard 1000 ms with timed fields at 500 ms gives a 500 ms tick. Groups
        // still wait for their own intervals in computeWorkFields.
        long computeInterval = getStandardInterval();
        if (listenerFormat.isTimedFields()) {
            computeInterval = Math.min(computeInterval, getTimedInterval());
        }
        if (listenerFormat.isCustomFields()) {
            computeInterval = Math.min(computeInterval, getCustomInterval());
        }
        return Duration.create(computeInterval, TimeUnit.MILLISECONDS);
    }

    private long getStandardInterval() {
        ComputeProfile.ProfileId profileId = ComputeProfile.colId(listenerFormat.getComputeDomain());
        // A configured interval wins; otherwise the profile's system-or-override default is used.
        return computeIntervals.getInterval(profileId).orElse(ComputeProfile.getSystemOrOverrideInterval(profileId));
    }

    private long getCustomInterval() {
        ComputeProfile.ProfileId profileId = ComputeProfile.customId(listenerFormat.getComputeDomain());
        // Unlike the standard interval, the fallback here is the plain system interval.
        return computeIntervals.getInterval(profileId).orElse(ComputeProfile.getSystemInterval(profileId));
    }

    private long getTimedInterval() {
        return computeIntervals.getInterval(ComputeProfile.ProfileId.TIMED_CUSTOM).orElse(
                ComputeProfile.getSystemInterval(ComputeProfile.ProfileId.TIMED_CUSTOM));
    }

    /**
     * Temporary behaviour while workers flush. Each instance starts its own count, so a later
     * flush waits for a full set of acks again.
     */
    private class FlushProcedure implements Supplier<AbstractActor.Receive> {
        int numWaiting = NUM_FIELD_WORKERS;

        @Override
        public AbstractActor.Receive get() {
            return receiveBuilder()
                    .matchEquals(
                            ActorInfo.FLUSH_ACK,
                            msg -> {
                                numWaiting--;
                                // Once every worker has acknowledged, stashed messages are
                                // replayed, the normal behaviour is restored and the timer
                                // restarts.
                                if (numWaiting <= 0) { // start timer and unstash
                                    unstashAll();
                                    getContext().unbecome();
                                    sendTimer();
                                }
                            })
                    .match(ActorInfo.class, msg -> actorInfo(msg))
                    .matchAny(m -> stash()).build();
        }

        private void actorInfo(ActorInfo actorInfo) {
            switch (actorInfo) {
                case TIMER_DELTA:
                // These are dropped during the flush; every other ActorInfo, and any non-ActorInfo
                // message, is stashed for replay.
                case FLUSH:
                    // don't stash
                    break;
                default:
                    stash();
                    break;
            }
        }
    }

    /**
     * Unit of work for a worker: the field set due on this tick plus the rows to compute, both
     * held as immutable copies. As a list it exposes the rows.
     */
    static class ColumnWork extends ForwardingList<RowComposite> {
        final Set<TMField> fields;
        final List<RowComposite> rowComposites;

        private ColumnWork(Collection<TMField> fields, RowComposite rowComposite) {
            this.fields = ImmutableSet.copyOf(fields);
            rowComposites = ImmutableList.of(rowComposite);
        }

        private ColumnWork(Collection<TMField> fields, Collection<RowComposite> rowComposites) {
            this.fields = ImmutableSet.copyOf(fields);
            this.rowComposites = ImmutableList.copyOf(rowComposites);
        }

        @Override
        protected List<RowComposite> delegate() {
            return rowComposites;
        }

        public Set<TMField> getFields() {
            return fields;
        }
    }
}
