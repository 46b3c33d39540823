/*
 * Keeps a plain click's selection confined to one table across the confirm view. When a selection
 * settles on exactly one row, every other table backed by an enhanced model has its selection
 * cleared. Ctrl or Shift clicks, and enhanced events without a mouse trigger, are let through so
 * that selections can span tables.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.listeners;

import com.rentazo.fa.view.oe.consolidator.confirm.components.EnhancedJTable;
import com.rentazo.fa.view.oe.consolidator.confirm.models.EnhancedDefaultTableModel;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

public class SingleSelectionEnforcer extends ConfirmPanelTableModelListener {

    @Override
    public void tableChanged(TableModelEvent e) {

    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (isSpanMultiTable(e)) {
            return;
        }
        ListSelectionModel selModel = (ListSelectionModel) e.getSource();

        int min = selModel.getMinSelectionIndex();
        int max = selModel.getMaxSelectionIndex();
        // min equals max only for one selected row, e.g. row 4 gives 4 and 4. An empty selection
        // gives -1 for both, hence the separate empty check.
        boolean single = min == max;
        boolean selEmpty = selModel.isSelectionEmpty();
        if (!single || selEmpty) {
            return;
        }
        List<TableModel> models = view.getTableModels();
        for (TableModel model : models) {
            if (model instanceof EnhancedDefaultTableModel) {
                List<JTable> tables =
                        ((EnhancedDefaultTableModel) model).getTables();
                deselect(tables, selModel);
            }
        }
    }

    /**
     * Plain ListSelectionEvents count as not spanning, so enforcement runs for them.
     */
    private boolean isSpanMultiTable(ListSelectionEvent e) {
        if (!(e instanceof EnhancedJTable.EnhancedListSelectionEvent)) {
            return false;
        }
        EnhancedJTable.EnhancedListSelectionEvent el;
        el = (EnhancedJTable.EnhancedListSelectionEvent) e;
        MouseEvent me = el.getMouseTrigger();
        if (me == null) {
            return true;
        }
        return me.isControlDown() || me.isShiftDown();
    }

    private void deselect(List<JTable> tables, ListSelectionModel selModel) {
        for (JTable t : tables) {
            // The identity check keeps the table that raised the event selected; all other tables
            // of the view are cleared.
            if (t.getSelectionModel() != selModel) {
                t.clearSelection();
            }
        }
    }

}
