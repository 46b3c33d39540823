/*
 * Recalculates summaries when a confirm-panel table model changes, choosing the recalculation by
 * model type. An order detail change recalculates its parent order group. A destination-strategy
 * change recalculates the action group of the ActionGroupPanel that contains the model's first
 * table. An action group summary change recalculates the global summary for the view. Events from
 * other models, and selection events, are ignored.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.listeners;

import com.rentazo.fa.view.oe.consolidator.confirm.ActionGroupPanel;
import com.rentazo.fa.view.oe.consolidator.confirm.actions.RecalculateActionGroupSummaries;
import com.rentazo.fa.view.oe.consolidator.confirm.actions.RecalculateGlobalSummary;
import com.rentazo.fa.view.oe.consolidator.confirm.actions.RecalculateOrderGroupSummaries;
import com.rentazo.fa.view.oe.consolidator.confirm.group.ActionGroup;
import com.rentazo.fa.view.oe.consolidator.confirm.models.ActionGroupSummaryTableModel;
import com.rentazo.fa.view.oe.consolidator.confirm.models.DestStrategyTableModel;
import com.rentazo.fa.view.oe.consolidator.confirm.models.EnhancedDefaultTableModel;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderDetailTableModel;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderGroup;

import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

public class UpdateGroupSummaryListener extends ConfirmPanelTableModelListener {

    /* (non-Javadoc)
     * @see javax.swing.event.TableModelListener#tableChanged(javax.swing.event.TableModelEvent)
     */
    @Override
    public void tableChanged(TableModelEvent e) {
        TableModel source = (TableModel) e.getSource();
        if (source instanceof EnhancedDefaultTableModel) {
            tableChanged((EnhancedDefaultTableModel) source);
        }
    }

    /**
     * Can also be called directly with a model. The instanceof tests run in order, so a model
     * matching several types is handled by the first branch only.
     */
    public void tableChanged(EnhancedDefaultTableModel model) {
        if (model instanceof OrderDetailTableModel) {
            OrderDetailTableModel x = (OrderDetailTableModel) model;
            OrderGroup p = getOrderGroup(x);
            (new RecalculateOrderGroupSummaries()).recalculate(p);
        } else if (model instanceof DestStrategyTableModel) {
            DestStrategyTableModel x = (DestStrategyTableModel) model;
            ActionGroup p = getActionGroup(x);
            // No group is found when the model has no table yet, or when its table sits outside an
            // ActionGroupPanel; then nothing is recalculated.
            if (p != null) {
                (new RecalculateActionGroupSummaries()).recalculate(p);
            }
        } else if (model instanceof ActionGroupSummaryTableModel) {
            (new RecalculateGlobalSummary(getView())).recalculate();
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {

    }

    private OrderGroup getOrderGroup(OrderDetailTableModel x) {
        // The parent must be an OrderGroup; any other parent type throws ClassCastException here.
        return (OrderGroup) (x.getParent());
    }

    private ActionGroup getActionGroup(DestStrategyTableModel x) {
        JTable table = getTable(x);
        // getAncestorOfClass walks up the table's Swing parents to the nearest ActionGroupPanel,
        // or returns null.
        ActionGroupPanel p = (table == null) ? null : (ActionGroupPanel) SwingUtilities.getAncestorOfClass(
                ActionGroupPanel.class,
                table);
        return (p == null) ? null : p.getActionGroup();
    }

    private JTable getTable(EnhancedDefaultTableModel x) {
        List<JTable> tables = x.getTables();
        // Only the first registered table is used; an empty list gives null.
        return (tables.size() == 0) ? null : tables.get(0);
    }

}
