/*
 * Copies table selection into the order rows. Only events from an EnhancedJTable selection model
 * over an OrderDetailTableModel are handled. For those, the selected flag of every visible row is
 * rewritten from the table, and the view's order controller is told about each row.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.listeners;

import com.rentazo.fa.view.oe.consolidator.confirm.components.EnhancedJTable;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmRow;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderDetailTableModel;

import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

public class TrackSelectedOrdersListener extends
        ConfirmPanelTableModelListener {

    @Override
    public void tableChanged(TableModelEvent arg0) {

    }

    @Override
    public void valueChanged(ListSelectionEvent evt) {
        ListSelectionModel todoModel = (ListSelectionModel) evt.getSource();
        if (todoModel instanceof EnhancedJTable.SelectionModel) {
            EnhancedJTable.SelectionModel
                    model = (EnhancedJTable.SelectionModel) todoModel;
            process(evt, model);
        }
    }

    private void process(ListSelectionEvent evt, EnhancedJTable.SelectionModel model) {
        EnhancedJTable table = model.getTable();
        // A selection model with no table yields a null model, which fails the type check and ends
        // processing.
        TableModel tm = (table == null) ? null : table.getModel();
        if (tm instanceof OrderDetailTableModel) {
            OrderDetailTableModel tm2 = (OrderDetailTableModel) tm;
            process(evt, model, table, tm2);
        }
    }

    private void process(ListSelectionEvent evt,
            EnhancedJTable.SelectionModel model, EnhancedJTable table,
            OrderDetailTableModel otm) {
        // Row idx of the table is paired with entry idx of the model's row list, so the list must
        // hold at least as many rows as the table shows.
        int len = table.getRowCount();
        List<OrderConfirmRow> rows = otm.getRows();
        OrderConfirmController ctrl = getView().getOrderController();
        for (int idx = 0; idx < len; idx++) {
            OrderConfirmRow row = rows.get(idx);
            boolean sel = table.isRowSelected(idx);
            row.setSelected(sel);
            // Notifies for every row, changed or not.
            ctrl.notifySelectionChanged(row);
        }

    }

}
