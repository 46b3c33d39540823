/*
 * Mouse listener for order tables and their headers that adjusts the selection on every click,
 * press and release and, on a popup trigger, shows the column's popup editor menu. From a cell,
 * the table switches to row selection and the menu opens only when that cell is editable. From the
 * header, the table switches to column selection and the menu opens when any row of the column is
 * editable. For the clearing broker column the menu is skipped when the selected order already has
 * a status.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.editors;

import com.rentazo.fa.resources.FieldIDBundle;
import com.rentazo.fa.view.oe.consolidator.confirm.models.ActionFieldColumnModel;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmRow;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderDetailTableModel;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class EditorPopupListener extends MouseAdapter {
    @Override
    public void mouseClicked(MouseEvent evt) {
        // All three events are checked because platforms differ on which of them is the popup
        // trigger.
        checkForPopup(evt);
    }

    @Override
    public void mousePressed(MouseEvent evt) {
        checkForPopup(evt);
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
        checkForPopup(evt);
    }

    private void checkForPopup(MouseEvent evt) {

        Object source = evt.getSource();
        if (source instanceof JTable) {
            JTable table = (JTable) source;
            table.setRowSelectionAllowed(true);
            table.setColumnSelectionAllowed(false);
            // Only a single selected row follows the click, so a multi-row selection is kept and
            // right-clicking inside it does not collapse it.
            if (table.getSelectedRowCount() == 1) {
                int row = table.rowAtPoint(evt.getPoint());
                if (row > -1) {
                    table.setRowSelectionInterval(row, row);
                }
            }
        }

        if (evt.isPopupTrigger()) {
            handleMouseEvent(evt);
        }
    }

    protected void handleMouseEvent(MouseEvent evt) {

        Object source = evt.getSource();
        // Passes the source-relative point on, where triggerPopupMenu both adjusts the selection
        // and shows the menu.
        triggerPopupMenu((Component) source, evt.getX(), evt.getY());

    }

    protected void triggerPopupMenu(Component source, int x, int y) {

        JTable table;

        if (source instanceof JTable) {
            table = (JTable) source;
            table.setRowSelectionAllowed(true);
            table.setColumnSelectionAllowed(false);
            int rowIndx = table.rowAtPoint(new Point(x, y));
            // Also selects the clicked row when nothing is selected.
            if (rowIndx > -1 && table.getSelectedRowCount() <= 1) {
                table.setRowSelectionInterval(rowIndx, rowIndx);
            }

        } else {
            // Any source other than a JTable is taken to be a JTableHeader.
            table = ((JTableHeader) source).getTable();
            table.clearSelection();
            table.setRowSelectionAllowed(false);
            table.setColumnSelectionAllowed(true);
            int colIndx = table.getColumnModel().getColumnIndexAtX(x);
            if (colIndx > -1) {
                table.setColumnSelectionInterval(colIndx, colIndx);
            }
        }

        // Column under x in view order, converted below to the model index that the model expects.
        int colIndx = table.getColumnModel().getColumnIndexAtX(x);
        if (colIndx != -1) {
            if (table.getModel() instanceof OrderDetailTableModel) {
                OrderDetailTableModel model = (OrderDetailTableModel) table.getModel();
                TableColumnModel tcm = table.getColumnModel();
                TableColumn tc = tcm.getColumn(colIndx);
                colIndx = tc.getModelIndex();

                if (FieldIDBundle.CLEARING_BROKER.equals(tc.getHeaderValue())) {
                    // From the header the selection was just cleared, so row is -1, order is null,
                    // and this check lets the menu through.
                    int row = table.getSelectedRow();
                    List<OrderConfirmRow> rows = model.getRows();
                    OrderConfirmRow order = (row > -1) ? rows.get(row) : null;
                    if (order != null && order.getOrderStatus() != null) {
                        return;
                    }
                }

                ActionFieldColumnModel column = model.getColumn(colIndx);
                JPopupMenu menu = (column == null) ? null : column.getPopupEditor();
                if (menu != null) {

                    // if the popup is triggered from a table header, then the "column's"
                    // popup menu will be triggered if there are any cells in that
                    // column that are editable, so will use model.iscellEditable(row, column)
                    // if the popup is triggered from a selected row, then the column's
                    // popup menu will be triggered if that particular cell is editable
                    if (!(source instanceof JTable)) {
                        // cycle thru rows to see if any editable
                        boolean foundEditableCell = false;
                        for (int row = 0; row < table.getRowCount(); row++) {
                            if (model.isCellEditable(row, colIndx)) {
                                foundEditableCell = true;
                                break;
                            }
                        }
                        // The loop stops at the first editable row, and with no rows the menu is
                        // not shown.
                        if (foundEditableCell) {
                            menu.show(source, x, y);
                        }
                        return;
                    }

                    // The row selected above is checked against the model index of the column.
                    int rowIndx = table.getSelectedRow();
                    if (model.isCellEditable(rowIndx, colIndx)) {
                        menu.show(source, x, y);
                    }
                }
            }
        }
    }
}
