/*
 * Keeps every row the view's speaker sends, keyed by row key, and passes on to the listeners only
 * the rows that every held table filter accepts. Each batch of rows, each removal of keys and each
 * change of filters is turned into keys to remove, rows to add and rows to update. This is done by
 * comparing the filter result with the set of keys already shown. allRows and shownRows are shared
 * by all these paths, and every shown key is also a key of allRows. Field, query and validation
 * messages are relayed unchanged to the fixed listener and to each listener added by message.
 */
package com.rentazo.fa.data.tm.treetable;

import akka.actor.AbstractActor;
import akka.actor.ActorRef;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.calculator.row.RowCalculator;
import com.rentazo.fa.data.tm.calculator.row.RowKey;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.filter.TableFilter;
import com.rentazo.fa.data.tm.filter.TableFilterClear;
import com.rentazo.fa.data.tm.query.QueryId;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

/**
 * The last actor of a view's stream: it holds every row the speaker sent, applies the view's
 * table filters, one per filter domain, and tells the listeners which rows to add, update and
 * remove. It also relays the state of the queries and the field updates to them.
 */
public class TreeTableRowFilter extends AbstractActor {

    /**
     * Always told first; the listeners added through FilterRowListener messages follow it.
     */
    private final TreeTableRowListener listener;
    /**
     * A set, so adding the same listener twice sends it the rows shown so far only once.
     */
    private final Set<TreeTableRowListener> filterRowListeners = new HashSet<>();
    /**
     * At most one filter per domain: a new filter of a domain replaces the old one.
     */
    private final Map<TableFilter.FilterDomain, TableFilter> tableFilters = new EnumMap<>(TableFilter.FilterDomain.class);
    /** Every row received, in the order received. */
    private final Map<RowKey, TreeTableRow> allRows = new LinkedHashMap<>();
    /** The keys of the rows that passed the filters and were sent to the listeners. */
    private final Set<RowKey> shownRows = new HashSet<>();

    public TreeTableRowFilter(TreeTableRowListener listener) {
        this.listener = Objects.requireNonNull(listener);
    }

    @Override
    public void preStart() {
        // Registers with the field actor so that its UpdatedTMFields messages reach this actor and
        // are relayed; postStop undoes it.
        TMFields.instance().tell(ActorInfo.LISTENER_ADD, getSelf());
    }

    @Override
    public void postStop() {
        TMFields.instance().tell(ActorInfo.LISTENER_REMOVE, getSelf());
        allRows.clear();
        shownRows.clear();
        filterRowListeners.clear();
    }

    @Override
    public Receive createReceive() {
        return receiveBuilder()
                .match(TreeTableRowSpeaker.TreeTableRows.class, this::rows)
                .match(RowCalculator.RemoveRowKeys.class, this::removeRows)
                .match(TableFilter.class, this::tableFilter)
                .match(TableFilterClear.class, this::tableFilterClear)
                .match(FilterRowListener.class, this::filterRowListener)
                .match(TMFields.UpdatedTMFields.class, m -> tellListeners(l -> l.updateFields(m)))
                .match(TreeTableRowOracle.QueryStart.class, m -> tellListeners(l -> l.setQueryStart(m)))
                .match(TreeTableRowOracle.QueryComplete.class, m -> tellListeners(l -> l.setQueryComplete(m)))
                .match(TreeTableRowOracle.ValidateMessages.class, m -> tellListeners(l -> l.validateMessage(m)))
                .match(QueryId.class, m -> tellListeners(l -> l.setPositionQueryId(m)))
                .matchEquals(ActorInfo.CLEAR, m -> clear())
                .matchAny(this::unhandled)
                .build();
    }

    /**
     * A row is added the first time it passes, updated when it passes again, and removed when it
     * was shown but now fails; a failing row never shown changes nothing. Example: key K is shown
     * and a new row for K fails, so K goes into removed while the row stays in allRows.
     */
    private void rows(List<TreeTableRow> rows) {
        List<TreeTableRow> added = new ArrayList<>();
        List<TreeTableRow> updated = new ArrayList<>();
        List<RowKey> removed = new ArrayList<>();
        for (TreeTableRow row : rows) {
            RowKey rowKey = row.getRowKey();
            // Stored even when filtered out, so that a later change of filters can bring it back.
            allRows.put(rowKey, row);
            if (isShown(row)) {
                if (shownRows.add(rowKey)) {
                    added.add(row);
                } else {
                    updated.add(row);
                }
            } else if (shownRows.remove(rowKey)) {
                removed.add(rowKey);
            }
        }
        sendChanges(added, updated, removed);
    }

    /**
     * Only keys that were shown are sent as removed, since the listeners never saw the others.
     */
    private void removeRows(Set<RowKey> rowKeys) {
        List<RowKey> removed = new ArrayList<>();
        for (RowKey rowKey : rowKeys) {
            allRows.remove(rowKey);
            if (shownRows.remove(rowKey)) {
                removed.add(rowKey);
            }
        }
        sendChanges(ImmutableList.of(), ImmutableList.of(), removed);
    }

    private void tableFilter(TableFilter tableFilter) {
        // An empty filter clears its domain instead of being stored.
        if (tableFilter.isEmpty()) {
            tableFilters.remove(tableFilter.getFilterDomain());
        } else {
            tableFilters.put(tableFilter.getFilterDomain(), tableFilter);
        }
        refilter();
    }

    private void tableFilterClear(TableFilterClear tableFilterClear) {
        // With a domain, only that filter goes; without one, every filter goes.
        if (tableFilterClear.getFilterDomain().isPresent()) {
            tableFilters.remove(tableFilterClear.getFilterDomain().get());
        } else {
            tableFilters.clear();
        }
        refilter();
    }

    /**
     * Applies the filters again to every row held.
     */
    private void refilter() {
        // Rows still shown are not sent again, so there is no update list; only rows whose filter
        // result changed are sent.
        List<TreeTableRow> added = new ArrayList<>();
        List<RowKey> removed = new ArrayList<>();
        for (TreeTableRow row : allRows.values()) {
            RowKey rowKey = row.getRowKey();
            if (isShown(row)) {
                if (shownRows.add(rowKey)) {
                    added.add(row);
                }
            } else if (shownRows.remove(rowKey)) {
                removed.add(rowKey);
            }
        }
        sendChanges(added, ImmutableList.of(), removed);
    }

    /**
     * Every filter must accept the row; with no filters, every row is shown.
     */
    private boolean isShown(TreeTableRow row) {
        for (TableFilter tableFilter : tableFilters.values()) {
            if (!tableFilter.apply(row)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Forgets the rows but keeps the filters and listeners, so rows sent later are filtered as
     * before.
     */
    private void clear() {
        allRows.clear();
        shownRows.clear();
        tellListeners(TreeTableRowListener::clearRows);
    }

    private void sendChanges(List<TreeTableRow> added, List<TreeTableRow> updated, List<RowKey> removed) {
        // Removals go out before additions and updates, and each list is sent only when it is not
        // empty, so a batch with no changes tells the listeners nothing.
        if (!removed.isEmpty()) {
            List<RowKey> removeRowKeys = ImmutableList.copyOf(removed);
            tellListeners(l -> l.removeRows(removeRowKeys));
        }
        if (!added.isEmpty()) {
            List<TreeTableRow> addRows = ImmutableList.copyOf(added);
            tellListeners(l -> l.addRows(addRows));
        }
        if (!updated.isEmpty()) {
            List<TreeTableRow> updateRows = ImmutableList.copyOf(updated);
            tellListeners(l -> l.updateRows(updateRows));
        }
    }

    /**
     * The same call goes to every listener, the fixed one first.
     */
    private void tellListeners(Consumer<TreeTableRowListener> call) {
        call.accept(listener);
        filterRowListeners.forEach(call);
    }

    /**
     * A listener added is first sent the rows shown so far.
     */
    private void filterRowListener(FilterRowListener filterRowListener) {
        TreeTableRowListener rowListener = filterRowListener.listener;
        if (filterRowListener.isAdd) {
            // Only a listener new to the set gets the catch-up batch of the rows shown so far, and
            // none is sent when no row is shown.
            if (filterRowListeners.add(rowListener)) {
                List<TreeTableRow> rows = new ArrayList<>();
                for (RowKey rowKey : shownRows) {
                    // Never null, since every shown key is also a key of allRows.
                    rows.add(allRows.get(rowKey));
                }
                if (!rows.isEmpty()) {
                    rowListener.addRows(ImmutableList.copyOf(rows));
                }
            }
        } else {
            // Removing an unknown listener does nothing.
            filterRowListeners.remove(rowListener);
        }
    }

    /**
     * Adds a listener to the rows of the view of the channel, after its filters.
     */
    public static void addFilterRowListener(TreeTableRowListener listener, ActorRef channelRef) {
        // The listener set changes through this actor's own messages, so it changes in turn with
        // the rows it handles; no reply is sent, so no sender is given.
        channelRef.tell(new FilterRowListener(listener, true), ActorRef.noSender());
    }

    public static void removeFilterRowListener(TreeTableRowListener listener, ActorRef channelRef) {
        channelRef.tell(new FilterRowListener(listener, false), ActorRef.noSender());
    }

    /**
     * Asks the filter of a view to add or remove a listener of its rows.
     */
    public static final class FilterRowListener {
        /**
         * Read by the filter's handler to know which listener to add or remove.
         */
        final TreeTableRowListener listener;
        final boolean isAdd;

        private FilterRowListener(TreeTableRowListener listener, boolean isAdd) {
            this.listener = Objects.requireNonNull(listener);
            this.isAdd = isAdd;
        }
    }
}
