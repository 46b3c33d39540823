/*
 * A typed actor that keeps a TableTMPanel query limited to the portfolio target ids found in a set
 * of tree-table rows. Each add, update, remove or clear changes the held rows and then recomputes
 * their target ids. An empty id set stops the query, and an unchanged set leaves it running. A
 * changed set stops the query, sends the panel's parameters with the portfolio ids replaced, and
 * starts it again. The other listener callbacks do nothing, and create registers the instance with
 * the TM actor system so calls arrive as actor messages.
 */
package com.rentazo.fa.view.tm.container;

import akka.actor.ActorRef;
import akka.actor.TypedActor;
import akka.actor.TypedProps;
import akka.japi.Creator;

import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.calculator.row.RowKey;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.query.QueryId;
import com.rentazo.fa.data.tm.query.parameters.QueryParameters;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;
import com.rentazo.fa.data.tm.treetable.TreeTableRowListener;
import com.rentazo.fa.data.tm.treetable.TreeTableRowOracle;

import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class MonitorTreeTableRowListener implements TreeTableRowListener, TypedActor.PostStop {
    /**
     * Rows currently monitored, as reported through the listener callbacks.
     */
    private final Set<TreeTableRow> treeTableRows = new HashSet<>();
    /**
     * Target ids of the query last sent; compared against each recomputed set.
     */
    private final Set<Long> targetIDs = new HashSet<>();
    private final TableTMPanel delegatePanel;

    private MonitorTreeTableRowListener(final TableTMPanel delegatePanel) {
        this.delegatePanel = delegatePanel;
    }

    @Override
    public void postStop() {
        treeTableRows.clear();
        targetIDs.clear();
    }

    /**
     * Example: held rows give {5,7} while {5} was last sent, so the panel stops, gets parameters
     * with portfolioIDs {5,7}, and starts. The parameters are told to the channel before
     * startQuery.
     */
    private void updateQuery() {
        final Set<Long> newTargetIDs = mapTargetIDs(treeTableRows);
        if (newTargetIDs.isEmpty()) {
            delegatePanel.stopQuery();
            targetIDs.clear();
            return;
        }

        if (newTargetIDs.equals(targetIDs)) {
            return;
        }

        delegatePanel.stopQuery();

        targetIDs.clear();
        targetIDs.addAll(newTargetIDs);
        final QueryParameters customParameters = QueryParameters
                .copyBuilder(delegatePanel.getQueryParameters())
                .portfolioIDs(targetIDs).build();

        delegatePanel.getChannelRef().tell(customParameters, ActorRef.noSender());
        delegatePanel.startQuery();
    }

    @Override
    public void addRows(final Collection<TreeTableRow> rows) {
        // addAll is false when every row is already held, so a row equal to one held does not
        // re-run the query.
        if (!treeTableRows.addAll(rows)) {
            return;
        }

        updateQuery();
    }

    @Override
    public void updateRows(final Collection<TreeTableRow> rows) {
        // Drops the held rows whose key is among the updated ones before adding the new rows, so a
        // changed row replaces its old version rather than sitting beside it.
        final Set<RowKey> updatedKeys = rows.stream().map(TreeTableRow::getRowKey).collect(Collectors.toSet());
        treeTableRows.removeIf(t -> updatedKeys.contains(t.getRowKey()));
        treeTableRows.addAll(rows);
        updateQuery();
    }

    @Override
    public void removeRows(final Collection<RowKey> removeRowKeys) {
        // Collects the held rows whose key is listed, and the query is left alone if none matched.
        final Set<TreeTableRow> removedRows = treeTableRows.stream().filter(t -> removeRowKeys.contains(t.getRowKey())).collect(Collectors.toSet());
        if (!treeTableRows.removeAll(removedRows)) {
            return;
        }

        updateQuery();
    }

    @Override
    public void clearRows() {
        treeTableRows.clear();
        updateQuery();
    }

    @Override
    public String getPortfolioName() {
        // No portfolio name is reported for this listener.
        return "";
    }

    @Override
    public void updateFields(final TMFields.UpdatedTMFields fields) {
        return; // No-Op
    }

    @Override
    public void setQueryStart(final TreeTableRowOracle.QueryStart queryStart) {
        // No-op
    }

    @Override
    public void setQueryComplete(final TreeTableRowOracle.QueryComplete queryComplete) {
        // No-op
    }

    @Override
    public void setPositionQueryId(final QueryId queryId) {
        // No-op
    }

    @Override
    public void validateMessage(final TreeTableRowOracle.ValidateMessages validateMessage) {
        // No-op
    }

    @Override
    public TMView getViewType() {
        return delegatePanel.getViewType();
    }

    /**
     * Gathers the target id of every order message in the rows' composites and drops messages
     * without one.
     */
    private Set<Long> mapTargetIDs(final Collection<TreeTableRow> rows) {
        return rows.stream()
                .flatMap(r -> r.getRowComposite().getTargets().stream())
                .map(c -> c.getOrderMessage())
                .map(OrderMessages::getTargetId)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
    }

    /**
     * Uses a unique actor id derived from this class, and the creator passes delegatePanel to the
     * private constructor.
     */
    public static TreeTableRowListener create(final TableTMPanel delegatePanel) {
        return TypedActor.get(TMSystem.system()).typedActorOf(new TypedProps<>(TreeTableRowListener.class,
                new Creator<MonitorTreeTableRowListener>() {
                    @Override
                    public MonitorTreeTableRowListener create() throws Exception {
                        return new MonitorTreeTableRowListener(delegatePanel);
                    }
                }), PathId.fromClass(MonitorTreeTableRowListener.class).toAkkaUniqueId());
    }
}
