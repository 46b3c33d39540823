/*
 * Task panel for the orders view that narrows a details filter to the rows selected in a linked
 * selection table. installSelectionTable and uninstallSelectionTable attach and detach one shared
 * listener. Once a selection settles, the listener passes the selected nodes to the details
 * filter. If nothing is selected, or the panel's filter provider is not a details filter, it
 * clears the selection filters instead. Clearing always ends by resending the task predicate
 * through updateTaskFilters, and discard clears as well.
 */
package com.rentazo.fa.view.tm.tasks;

import ca.odell.glazedlists.swing.DefaultEventSelectionModel;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.treetable.ColumnFormat;
import com.rentazo.fa.view.tm.container.SelectionTMPanel;
import com.rentazo.fa.view.tm.filter.ColumnFilterDataProvider;
import com.rentazo.fa.view.tm.filter.DetailsFilterDataProvider;
import com.rentazo.fa.view.tm.table.tree.AbstractTreeTableNode;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;

import java.util.List;
import java.util.Optional;

import javax.swing.event.ListSelectionListener;

public class OrdersTaskPanel extends TaskPanel implements SelectionTMPanel {


    public OrdersTaskPanel() {
        super(TMView.TASKS_ORDERS);
    }

    @Override
    public void discard() {
        super.discard();
        clearMatcher();
    }

    @Override
    ColumnFormat getDefaultColumnFormat() {
        // Twelve default columns, looked up by string key and added in this order.
        return ColumnFormat.builder()
                           .add(
                                TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65103"))
                           .add(
                                TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-25"))
                           .add(
                                TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-19"))
                           .add(
                                TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-26"))
                           .add(
                                TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65528"))
                           .add(
                                TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65527"))
                           .add(
                                TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-42"))
                           .add(
                                TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-45172"))
                           .add(
                                TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-22"))
                           .add(
                                TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65472"))
                           .add(
                                TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65491"))
                           .add(
                                TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65464"))
                           .build();
    }

    @Override
    public void installSelectionTable(TreeTMTable selectionTable) {
        // Removal in uninstallSelectionTable relies on the same listener instance being passed
        // here.
        selectionTable.addListSelectionListener(summaryListSelectionListener);
    }

    @Override
    public void uninstallSelectionTable(TreeTMTable selectionTable) {
        selectionTable.removeListSelectionListener(summaryListSelectionListener);
    }


    /**
     * Kept as one field so install and uninstall pass the identical object; a lambda created at
     * each call could not be removed.
     */
    private final ListSelectionListener summaryListSelectionListener = e -> {
        // Skips events fired while the selection is still changing, so the filter is set once for
        // the final selection.
        if (e.getValueIsAdjusting()) {
            return;
        }
        // Events from any other kind of selection model are ignored and leave the filter as it
        // was.
        if (e.getSource() instanceof DefaultEventSelectionModel) {
            DefaultEventSelectionModel selectionModel = (DefaultEventSelectionModel)e.getSource();
            // Snapshots the selection into an immutable list, so later selection changes do not
            // alter what the filter was given.
            List<AbstractTreeTableNode> selectedNodes = ImmutableList.copyOf(selectionModel.getSelected());
            Optional<DetailsFilterDataProvider> detailsFilter = getDetailsFilterDataProvider();
            // An empty selection takes the else branch too, which resets the selection filters to
            // an empty list and resends the task predicate.
            if (detailsFilter.isPresent() && !selectedNodes.isEmpty()) {
                detailsFilter.get().setSelectionFilters(selectedNodes);
            } else {
                clearMatcher();
            }
        }
    };

    private void clearMatcher() {
        // selections are cleared - no need for a filter
        getDetailsFilterDataProvider().ifPresent(f -> f.setSelectionFilters(ImmutableList.of()));
        // Resends the current task predicate after the selection filter is reset.
        updateTaskFilters();
    }

    private Optional<DetailsFilterDataProvider> getDetailsFilterDataProvider() {
        ColumnFilterDataProvider columnFilter = getFilterDataProvider();
        // Empty when the provider is null or of another type, since instanceof is false for null.
        return (columnFilter instanceof DetailsFilterDataProvider) ? Optional.of((DetailsFilterDataProvider) columnFilter) : Optional.empty();
    }

}
