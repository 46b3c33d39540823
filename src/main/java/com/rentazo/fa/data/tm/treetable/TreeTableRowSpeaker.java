/*
 * Buffers calculator values per row and field, and on a timer tick sends batches of rows to a
 * child filter actor, telling a child oracle actor about each accepted composite as it arrives.
 * Values land in calculatorResults and the row's composite is queued in updateRowsCache; each
 * tick, sendRowUpdates turns queued rows into TreeTableRow snapshots, records them in sentRows,
 * then disposes replaced pairs providers. Nothing streams until both a RowFormat and a
 * ColumnFormat have arrived, at which point the parent channel is told CHANNEL_START and the
 * single-shot timer is armed and re-armed after each tick. Format changes and CLEAR-type messages
 * wipe the buffered state.
 */
package com.rentazo.fa.data.tm.treetable;

import akka.actor.AbstractActorWithTimers;
import akka.actor.ActorRef;
import akka.actor.OneForOneStrategy;
import akka.actor.Props;
import akka.actor.SupervisorStrategy;
import akka.japi.Creator;

import com.google.common.collect.ForwardingList;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.actor.FindPendingOrderMsg;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.calculator.CalculatorResult;
import com.rentazo.fa.data.tm.calculator.column.ComputedRow;
import com.rentazo.fa.data.tm.calculator.column.ComputedRows;
import com.rentazo.fa.data.tm.calculator.compute.ComputeIntervals;
import com.rentazo.fa.data.tm.calculator.compute.ComputeProfile;
import com.rentazo.fa.data.tm.calculator.provider.PairsOrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.row.RowCalculator;
import com.rentazo.fa.data.tm.calculator.row.RowKey;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.composite.RowComposite;
import com.rentazo.fa.data.tm.debug.DebugId;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.multileg.PairsTMUtil;
import com.rentazo.fa.data.tm.service.ServiceMessage;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import scala.concurrent.duration.Duration;
import scala.concurrent.duration.FiniteDuration;

/**
 * Akka runs one message at a time per actor, so the plain HashMaps and sets below are read and
 * changed without locking.
 */
public class TreeTableRowSpeaker extends AbstractActorWithTimers {
    /**
     * Milliseconds; used only to decide when an incomplete row is worth logging, never to drop or
     * send a row.
     */
    private static final long FIELD_CALCULATIONS_COMPLETE_TIMEOUT = 5_000L;
    /**
     * One key for the only timer, so starting, replacing and cancelling always refer to the same
     * pending tick.
     */
    private static final Object TIMER_KEY = TreeTableRowSpeaker.class.getSimpleName().toLowerCase() + "_timer_key";
    /**
     * Cells keyed by row and column field; row(rowKey) is a live view of one row's values, and
     * clearing it removes those cells here.
     */
    private final HashBasedTable<RowKey, TMField, CalculatorValue> calculatorResults = HashBasedTable.create();
    /**
     * Rows waiting to be sent with their latest composite; an entry leaves only when its row is
     * actually sent or removed, so skipped rows are retried on later ticks.
     */
    private final Map<RowKey, RowComposite> updateRowsCache = new HashMap<>();
    /**
     * Scratch map filled and emptied within one sendRowUpdates call.
     */
    private final Map<RowKey, TreeTableRow> readyToSendCache = new HashMap<>();
    /**
     * Providers replaced by newer composites; disposed only after a tick that sent rows.
     */
    private final List<PairsOrderCalculatorProvider> disposePairsCache = new ArrayList<>();
    /**
     * Ordered by RowKey.REVERSE_COMPARATOR, so the RemoveRowKeys message carries keys in that
     * order.
     */
    private final SortedSet<RowKey> removeRowsCache = Sets.newTreeSet(RowKey.REVERSE_COMPARATOR);
    /**
     * Rows already handed to the filter; a child row is held back until its parent is in here, and
     * only these rows answer AskFieldValues.
     */
    private final Set<RowKey> sentRows = Sets.newHashSet();
    /**
     * A default exists so isValidRowKey works before the first RowFormat, but streaming still
     * waits for isRollupFieldsInitialized.
     */
    private RowFormat rowFormat = TMFields.createDefaultSummaryRollupFields();
    private ColumnFormat columnFormat = ColumnFormat.empty();
    private long lastFieldTime = 0; // used to debug incomplete fields
    private int lastCount = 0; // used to debug incomplete fields
    private final ActorRef filterRef;
    private final ActorRef oracleRef;
    private final DebugId debug;
    private final TMView tmView;
    /**
     * This flag and the next are both needed by startStreamIfReady; each is set only by its
     * matching format message.
     */
    private boolean isColumnFieldsInitialized = false;
    private boolean isRollupFieldsInitialized = false;
    private ComputeIntervals computeIntervals = ComputeIntervals.EMTPY;

    /**
     * Creates the filter and oracle children with names from PathId, so each speaker has exactly
     * one of each.
     */
    private TreeTableRowSpeaker(final TreeTableRowListener listener) {
        tmView = listener.getViewType();
        debug = DebugId.builder()
                       .setPrefixObject(this)
                       .showAttribute(tmView.getDebugCode())
                       .showAttribute(listener.getPortfolioName())
                       .showHashCode(this)
                       .toDebugId();

        filterRef = getContext().actorOf(Props.create(TreeTableRowFilter.class, listener),
                                         PathId.fromClass(TreeTableRowFilter.class).toAkkaId());

        oracleRef = getContext().actorOf(Props.create(new TreeTableRowOracle.TreeTableRowOracleCreator(listener.getViewType())),
                                         PathId.fromClass(TreeTableRowOracle.class).toAkkaId());

        // Both format flags are still false here, so this call only logs "Not Ready"; the stream
        // really starts from setRowFormat or setColumnFormat.
        startStreamIfReady();
    }

    @Override
    public void preStart() throws Exception {
        debug.start(getSelf());
    }

    @Override
    public void postStop() throws Exception {
        // Resets buffers and formats so nothing from this instance can be used after stop.
        stopTimer();
        clearLocalData();
        rowFormat = RowFormat.empty();
        columnFormat = ColumnFormat.empty();
        debug.stop(getSelf());
    }

    /**
     * Shared by all speakers; an error thrown by either child is printed and the child is resumed
     * with its state kept rather than restarted.
     */
    private static SupervisorStrategy STRATEGY = new OneForOneStrategy(10,
                                                                       Duration.create(10, TimeUnit.SECONDS),
                                                                       t -> {
         StringOut.println(TreeTableRowSpeaker.class.getSimpleName() + " Error: " + t.getMessage());
         StringOut.printException(t);
         return SupervisorStrategy.resume();
     });

    @Override
    public SupervisorStrategy supervisorStrategy() {
        return STRATEGY;
    }

    @Override
    public Receive createReceive() {
        // TIMER_DELTA is matched by value before the general ActorInfo case; moved after it, ticks
        // would hit actorInfo's default and be forwarded to the filter. Unmatched messages fall
        // through to the filter with the original sender kept by forward.
        return receiveBuilder().matchEquals(ActorInfo.TIMER_DELTA, (m) -> updateTimer())

                               .match(CalculatorResult.class,
                                      (m) -> processCalculatorResult(m))
                               .match(ComputedRow.class, (m) -> processCalculatorResults(m))
                               .match(ComputedRows.class, (m) -> processRowCalculatorResults(m))
                               .match(RowCalculator.RemoveRowKeys.class, (m) -> removeRows(m))
                               .match(ColumnFormat.class, (m) -> setColumnFormat(m))
                               .match(RowFormat.class, (m) -> setRowFormat(m))
                               .match(AskFieldValues.class, (m) -> askFieldValues(m))
                               .match(ActorInfo.class, (m) -> actorInfo(m))

                               .match(TreeTableRowFilter.FilterRowListener.class, (m) -> filterRef.forward(m, getContext()))

                               .match(ServiceMessage.class, (m) -> oracleRef.forward(m, getContext()))
                               .match(FindPendingOrderMsg.class, (m) -> getChannelRef().forward(m, getContext()))

                               .match(ComputeIntervals.class, (m) -> computeIntervals(m))

                               .matchAny((m) -> filterRef.forward(m, getContext()))

                               .build();
    }

    /**
     * The timer is single-shot, so re-arming after each flush is what makes ticks repeat; the
     * interval is re-read every time.
     */
    private void updateTimer() {
        sendRowUpdates();
        sendTimer();
    }

    /**
     * Cancels first so a tick armed with the old interval cannot fire; the getTimerDuration result
     * is discarded and serves only for logging.
     */
    private void computeIntervals(final ComputeIntervals computeIntervals) {
        stopTimer();
        this.computeIntervals = computeIntervals;
        getTimerDuration(computeIntervals, "ComputeIntervals updated - Timer interval set to ");
        sendTimer();
    }

    /**
     * Looks up the interval for this view's compute profile and falls back to the system or
     * override interval; e.g. an interval of 250 gives a 250 ms duration. A null prefix suppresses
     * logging.
     */
    private FiniteDuration getTimerDuration(final ComputeIntervals computeIntervals, final String debugStringFront) {
        final ComputeProfile.ProfileId profileId = ComputeProfile.viewId(tmView.getComputeDomain());
        long timerInterval =
                computeIntervals.getInterval(profileId).orElse(ComputeProfile.getSystemOrOverrideInterval(profileId));
        FiniteDuration timerDuration = Duration.create(timerInterval, TimeUnit.MILLISECONDS);
        if (debugStringFront != null) {
            debug.info(debugStringFront + timerDuration.toString() + " for " + tmView.toString() + " view");
        }
        return timerDuration;
    }

    /**
     * There is one entry per sent row that has a value for the field, in HashSet iteration order.
     */
    private FieldCalculatorValues fieldCalculatorValues(final TMField field) {
        // Rows that hold values but have not been sent yet are left out.
        return sentRows.stream()
                       .map((s) -> calculatorResults.get(s, field))
                       .filter(Objects::nonNull)
                       .collect(Collectors.collectingAndThen(Collectors.toList(),
                                                             (r) -> new FieldCalculatorValues(field, r)));
    }

    /**
     * Order per tick: removals are told first, then updates, then disposal of replaced pairs
     * providers.
     */
    private void sendRowUpdates() {
        if (!removeRowsCache.isEmpty()) {
            filterRef.tell(new RowCalculator.RemoveRowKeys(removeRowsCache), getSelf());
            removeRowsCache.clear();
        }

        // With no queued updates, pending disposals also wait for a later tick.
        if (updateRowsCache.isEmpty()) return;

        for (Map.Entry<RowKey, RowComposite> entry : updateRowsCache.entrySet()) {
            final RowKey rowKey = entry.getKey();
            final Map<TMField, CalculatorValue> columnValues = calculatorResults.row(rowKey);
            // Rows queued without any values are skipped and stay queued.
            if (!columnValues.isEmpty()) {
                final RowKey parentKey = rowKey.getParentKey();
                // A child waits until its parent has been sent; with HashMap order, if child C is
                // visited before its pending parent P, P goes out this tick and C on the next.
                if (parentKey != null && !sentRows.contains(parentKey)) continue;

                final RowComposite rowComposite = entry.getValue();
                // copyOf freezes the row's values as of this tick, so later results do not alter
                // an already-sent row.
                final TreeTableRow treeTableRow = new TreeTableRow(rowKey,
                                                                   columnFormat,
                                                                   ImmutableMap.copyOf(columnValues),
                                                                   rowComposite);
                readyToSendCache.put(rowKey, treeTableRow);
                sentRows.add(rowKey);
            }
        }

        // Told whenever updates were queued, even if every row was held back, in which case the
        // batch is empty.
        filterRef.tell(new TreeTableRows(readyToSendCache.values()), getSelf());

        // Only rows actually sent leave the queue; held-back ones are retried next tick.
        for (RowKey key : readyToSendCache.keySet()) {
            updateRowsCache.remove(key);
        }
        readyToSendCache.clear();

        // now dispose of any pairs that have been removed
        for (PairsOrderCalculatorProvider pairsProvider : disposePairsCache) {
            if (!pairsProvider.isDisposed()) {
                pairsProvider.disposePairsProvider();
            }
        }
        disposePairsCache.clear();
    }

    /**
     * Single-value path: the row is queued only once it has at least as many fields as
     * columnFormat.
     */
    private void processCalculatorResult(final CalculatorResult calculatorResult) {
        final RowKey rowKey = calculatorResult.getRowKey();

        // A result arriving after a removal but before the tick cancels that pending removal.
        removeRowsCache.remove(rowKey); // make sure we keep this rowKey

        // The removal is cancelled even for an invalid key, because that step runs before this
        // check.
        if (!isValidRowKey(rowKey)) {
            debug.warnFormat("Received %s does not match rowFormat %s", rowKey, rowFormat);
            return;
        }

        calculatorResults.put(rowKey, calculatorResult.getFid(), calculatorResult.getValue());

        // check if all results fields are present
        final Map<TMField, CalculatorValue> columnResults = calculatorResults.row(rowKey);

        // e.g. with 8 column fields and 6 stored, the value is kept but the row is not queued and
        // the oracle is not told.
        if (columnResults.size() < columnFormat.size()) {
            // log the missing fields when more than 5 seconds passed since the previous
            // incomplete result and the field count has not changed

            long fieldTime = System.currentTimeMillis();
            long deltaTime = fieldTime - lastFieldTime;
            int fieldCount = columnResults.size();

            // lastFieldTime and lastCount are shared by all rows; e.g. an incomplete result with 6
            // fields at t=1000 followed by another with 6 at t=7000 logs the difference.
            if ((deltaTime > FIELD_CALCULATIONS_COMPLETE_TIMEOUT) && (fieldCount == lastCount)) {
                debug.info("Results size (" + columnResults.size() + ") does not match columnFieldFormat size (" +
                           columnFormat.size() + ").");
                debugPrintFieldDifferences(columnResults.values(), columnFormat);
            }

            lastFieldTime = fieldTime;
            lastCount = fieldCount;
            return;
        }

        final RowComposite rowComposite = calculatorResult.getRowComposite();

        // These update types overwrite the queued composite; any other type goes through
        // putIfAbsent, which keeps the queued one unless the pairs instance is newer.
        switch (rowComposite.getUpdateType()) {
            case MESSAGE_UPDATE:
            case STRUCTURE_UPDATE:
            case FIELD_UPDATE:
                RowComposite prevComposite = updateRowsCache.put(rowKey, rowComposite);
                // collect the pairs providers of the previous composite that need disposing
                checkPrevPairsNeedDispose(rowKey, prevComposite, rowComposite);
                break;
            default:
                putIfAbsent(rowKey, rowComposite);
                break;
        }

        // Reached only for accepted, complete rows.
        oracleRef.tell(rowComposite, getSelf());
    }

    /**
     * Batch path for one row: unlike processCalculatorResult there is no completeness check, so
     * the row is queued whatever number of fields it carries.
     */
    private void processCalculatorResults(ComputedRow computedRow) {
        final RowKey rowKey = computedRow.getRowKey();

        removeRowsCache.remove(rowKey); // make sure we keep this rowKey

        if (!isValidRowKey(rowKey)) {
            debug.warnFormat("Received %s does not match rowFormat %s", rowKey, rowFormat);
            return;
        }

        for (CalculatorValue calculatorValue : computedRow) {
            calculatorResults.put(rowKey, calculatorValue.getField(), calculatorValue);
        }

        final RowComposite rowComposite = computedRow.getRowComposite();

        switch (rowComposite.getUpdateType()) {
            case MESSAGE_UPDATE:
            case STRUCTURE_UPDATE:
            case FIELD_UPDATE:
                RowComposite prevComposite = updateRowsCache.put(rowKey, rowComposite);
                // collect the pairs providers of the previous composite that need disposing
                checkPrevPairsNeedDispose(rowKey, prevComposite, rowComposite);
                break;
            default:
                putIfAbsent(rowKey, rowComposite);
                break;
        }

        oracleRef.tell(rowComposite, getSelf());
    }

    /**
     * Each row goes through the single-row path in iteration order.
     */
    private void processRowCalculatorResults(final ComputedRows rowCalculatorResults) {
        for (ComputedRow calculatorResults : rowCalculatorResults) {
            processCalculatorResults(calculatorResults);
        }
    }

    /**
     * All fields of each removed row are removed from calculatorResults. The keys are
     * also queued, so the filter hears of the removal on the next tick.
     */
    private void removeRows(final RowCalculator.RemoveRowKeys deletedRowKeys) {
        if (deletedRowKeys.isEmpty()) return;

        for (RowKey rowKey : deletedRowKeys) {
            // Clearing the live row view drops every field of the row from the table.
            calculatorResults.row(rowKey).clear();
            updateRowsCache.remove(rowKey);
            sentRows.remove(rowKey);
            readyToSendCache.remove(rowKey);
        }

        // Queued after the local cleanup; a later result for the same key before the tick takes it
        // back out.
        removeRowsCache.addAll(deletedRowKeys);
    }

    /**
     * e.g. rowFormat [A, B]: a level-1 key on field B is valid, on field A is not, and any level-2
     * key is invalid; flat-view keys pass on the level check alone.
     */
    private boolean isValidRowKey(final RowKey rowKey) {
        if (rowKey.getLevel() >= rowFormat.size()) return false;
        if (rowKey.isFlatView()) return true;

        final TMField rowFieldId = rowFormat.getTMField(rowKey.getLevel());
        final TMField keyFieldId = rowKey.getField();
        return Objects.equals(rowFieldId, keyFieldId);
    }

    /**
     * Local buffers plus a CLEAR to both children, so nothing downstream keeps rows from the old
     * layout.
     */
    private void clearLocalAndListenerData() {
        clearLocalData();

        oracleRef.tell(ActorInfo.CLEAR, getSelf());
        filterRef.tell(ActorInfo.CLEAR, getSelf());
    }

    private void clearLocalData() {
        calculatorResults.clear();
        updateRowsCache.clear();
        sentRows.clear();
        readyToSendCache.clear();
        removeRowsCache.clear();
        disposePairsCache.clear();
    }

    /**
     * Data is kept only when the format was already set, currencies match, and the new fields
     * equal or are a subset of the old ones; otherwise buffers are cleared and the stream
     * restarted.
     */
    private void setColumnFormat(ColumnFormat columnFormat) {
        ColumnFormat oldColumnFormat = this.columnFormat;
        // Stored before the comparisons, so even on the early returns the new size drives the
        // completeness check in processCalculatorResult.
        this.columnFormat = columnFormat;

        if (isColumnFieldsInitialized && oldColumnFormat.isCurrencyEqual(this.columnFormat)) {
            if (oldColumnFormat.isEqualSetOf(this.columnFormat)) {
                // no need to restart our stream as the colum fields have not changed
                return;
            } else if (oldColumnFormat.isSuperSetOf(this.columnFormat)) {
                // no need to restart our stream as the new columns are a subset of the old ones
                return;
            }
        }

        debug.infoFormat("ColumnFormat: %s", columnFormat.toString());

        // The first format also clears the children; later changes clear only this actor's
        // buffers.
        if (!isColumnFieldsInitialized) {
            clearLocalAndListenerData();
        } else {
            clearLocalData();
        }

        isColumnFieldsInitialized = true;
        // Re-tells the parent CHANNEL_START and re-arms the timer if both formats are present.
        startStreamIfReady();
    }

    /**
     * Any change of row format, and the first one ever, clears local and child data, since stored
     * keys were validated against the old format.
     */
    private void setRowFormat(RowFormat rowFormat) {
        RowFormat oldRowFormat = this.rowFormat;
        this.rowFormat = rowFormat;

        if (isRollupFieldsInitialized && oldRowFormat.equals(this.rowFormat)) return;

        debug.infoFormat("RowFormat: %s", this.rowFormat.toString());
        clearLocalAndListenerData();

        isRollupFieldsInitialized = true;
        startStreamIfReady();
    }

    /**
     * Replies to the asker with a snapshot from fieldCalculatorValues.
     */
    private void askFieldValues(final AskFieldValues askFieldValues) {
        final TMField field = askFieldValues.getTMField();
        getSender().tell(fieldCalculatorValues(field), getSelf());
    }

    private void actorInfo(final ActorInfo actorInfo) {
        // CLEAR, CHANNEL_STOP and CHANNEL_START all wipe buffers, so a channel restart begins from
        // empty state; values not handled here go to the filter.
        switch (actorInfo) {
            case CLEAR:
            case CHANNEL_STOP:
            case CHANNEL_START:
                clearLocalAndListenerData();
                break;
            case CHANNEL_REF_ASK:
                getSender().tell(new ChannelRefReply(getChannelRef()), getSelf());
                break;
            case BENCH_START:
                benchStart();
                break;
            case BENCH_STOP:
                benchStop();
                break;
            default:
                filterRef.forward(actorInfo, getContext());
                break;
        }
    }

    /**
     * Requires both formats; cancels any pending tick, asks the parent channel to start, then arms
     * a fresh tick. The last call only logs the interval.
     */
    private void startStreamIfReady() {
        if (!isRollupFieldsInitialized) {
            debug.info("Not Ready. Rollup fields not initialized.");
            return;
        }
        if (!isColumnFieldsInitialized) {
            debug.info("Not Ready. Column fields not initialized.");
            return;
        }

        stopTimer();

        final ActorRef channelRef = getChannelRef();
        channelRef.tell(ActorInfo.CHANNEL_START, getSelf());

        sendTimer();

        getTimerDuration(computeIntervals, "Ready. Timer interval set to ");
    }

    /**
     * The parent actor is the channel: it receives CHANNEL_START and FindPendingOrderMsg, and is
     * what CHANNEL_REF_ASK returns.
     */
    private ActorRef getChannelRef() {
        return getContext().getParent();
    }

    /**
     * Compares field sets in sorted order; e.g. columns {A, B, C} and results {A, C} print
     * "Missing Field(s): " with B's ID. If nothing is missing, both sets and their sizes are
     * printed instead.
     */
    private void debugPrintFieldDifferences(final Iterable<CalculatorValue> results, final List<TMField> columnFields) {
        final StringBuilder sb = new StringBuilder();

        final Iterable<TMField> resultFields = Iterables.transform(results, input -> input.getField());

        final ImmutableSortedSet<TMField> columnFieldsSet = ImmutableSortedSet.copyOf(columnFields);
        final ImmutableSortedSet<TMField> resultFieldsSet = ImmutableSortedSet.copyOf(resultFields);

        final Sets.SetView<TMField> setView = Sets.difference(columnFieldsSet, resultFieldsSet);
        if (setView.isEmpty()) {
            for (TMField resultFid : resultFieldsSet) {
                sb.append(resultFid).append(' ');
            }
            sb.append('\n');

            for (TMField columnFid : columnFieldsSet) {
                sb.append(columnFid).append(' ');
            }
            sb.append('\n');

            sb.append("Results Size: " + Iterables.size(results) + '\n');
            sb.append("Column Fields Size: " + columnFields.size() + '\n');
        } else {
            sb.append("Missing Field(s): ");
            for (TMField fid : setView) {
                sb.append(fid.getID()).append(' ');
            }
            sb.append('\n');
        }

        debug.warn('\n' + sb.toString());
    }

    /** start a single timer that delivers one TIMER_DELTA message */
    private void sendTimer() {
        // starting a timer with the same key replaces any pending one
        getTimers().startSingleTimer(TIMER_KEY, ActorInfo.TIMER_DELTA, getTimerDuration(computeIntervals, null));
    }

    private void stopTimer() {
        getTimers().cancel(TIMER_KEY);
    }

    /**
     * Bench requests with a null sender are ignored.
     */
    private void benchStart() {
        ActorRef benchRef = getSender();
        if (benchRef == null) return;

        debug.benchStart();
    }

    private void benchStop() {
        debug.benchStop();
    }

    /**
     * FieldCalculatorValues has a private constructor, so code outside this class gets an empty
     * reply through this factory.
     */
    public static FieldCalculatorValues emptyFieldCalculatorValue(final TMField field) {
        return new FieldCalculatorValues(field, ImmutableList.of());
    }

    /**
     * PairsTMUtil decides which providers of the previous composite are no longer needed; a null
     * or empty result queues nothing.
     */
    private void checkPrevPairsNeedDispose(final RowKey rowKey,
                                       final RowComposite prevComposite,
                                       final RowComposite rowComposite) {

        final List<PairsOrderCalculatorProvider> disposePairsList =
                PairsTMUtil.getPairsDisposeList(prevComposite, rowComposite);
        if (disposePairsList != null && !disposePairsList.isEmpty()) {
            disposePairsCache.addAll(disposePairsList);
        }
    }

    private void putIfAbsent(final RowKey rowKey, final RowComposite newComposite) {
        /*
            use PairsOrderCalculatorProvider.getInstanceNum() to ensure that a newer instance
            number replaces an older one
         */

        RowComposite oldComposite = updateRowsCache.get(rowKey);
        // When both composites have a first pairs provider and the new instance number is higher,
        // the new composite replaces the old and its leftovers are queued for disposal; e.g. old 3
        // and new 5 replace, but new 2, an equal number, or a missing provider keeps the old one.
        if (oldComposite != null) {
            PairsOrderCalculatorProvider newPair = PairsTMUtil.getFirstPairsProvider(newComposite);
            PairsOrderCalculatorProvider oldPair = PairsTMUtil.getFirstPairsProvider(oldComposite);
            if (newPair != null && oldPair != null) {
                int instanceOld = oldPair.getInstanceNum();
                int instanceNew = newPair.getInstanceNum();

                if (instanceNew > instanceOld) {
                    // new one replaces old one
                    StringOut.println("PairsTM.speaker - putIfAbsent NEW > OLD: (" +
                                              instanceNew + " > " + instanceOld + ")");

                    RowComposite prevComposite = updateRowsCache.put(rowKey, newComposite);
                    checkPrevPairsNeedDispose(rowKey, prevComposite, newComposite);
                }
            }
        } else {
            // newly added row, place into the map
            updateRowsCache.putIfAbsent(rowKey, newComposite);
        }
    }

    /**
     * Request for one field's values across sent rows; the reply is a FieldCalculatorValues.
     */
    public static class AskFieldValues {
        final TMField field;

        public AskFieldValues(TMField field) {
            this.field = field;
        }

        public TMField getTMField() {
            return field;
        }
    }

    /**
     * Props factory capturing the listener, so the actor is built through its private constructor.
     */
    public static class TreeTableRowSpeakerCreator implements Creator<TreeTableRowSpeaker> {
        final TreeTableRowListener listener;

        public TreeTableRowSpeakerCreator(TreeTableRowListener listener) {
            this.listener = listener;
        }

        @Override
        public TreeTableRowSpeaker create() throws Exception {
            return new TreeTableRowSpeaker(listener);
        }
    }

    /**
     * Reply to CHANNEL_REF_ASK; only the speaker can construct it.
     */
    public static class ChannelRefReply {
        final ActorRef channelRef;

        private ChannelRefReply(ActorRef channelRef) {
            this.channelRef = channelRef;
        }

        public ActorRef getChannelRef() {
            return channelRef;
        }
    }

    /**
     * Immutable list of one field's values that also keeps the field it was gathered for.
     */
    public static class FieldCalculatorValues extends ForwardingList<CalculatorValue> {
        final ImmutableList<CalculatorValue> delegate;
        final TMField field;

        private FieldCalculatorValues(TMField field, final Iterable<CalculatorValue> calculatorValues) {
            this.field = field;
            delegate = ImmutableList.copyOf(calculatorValues);
        }

        @Override
        protected List<CalculatorValue> delegate() {
            return delegate;
        }
    }

    /**
     * copyOf takes the rows when the message is built, before sendRowUpdates clears
     * readyToSendCache, so the batch stays intact for the filter.
     */
    public static class TreeTableRows extends ForwardingList<TreeTableRow> {
        final ImmutableList<TreeTableRow> delegate;

        private TreeTableRows(final Iterable<TreeTableRow> treeTableRows) {
            delegate = ImmutableList.copyOf(treeTableRows);
        }

        @Override
        protected List<TreeTableRow> delegate() {
            return delegate;
        }
    }
}
