/*
 * Vetoes JTable selection changes through a single shared instance that holds no state. A change
 * is refused when the table's model is an OrderDetailTableModel and that row is disabled or
 * checked. It is also refused when the cell editor's component for the target cell is a JCheckBox.
 * The toggle and extend flags play no part in the decision.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.listeners;

import com.rentazo.fa.view.oe.consolidator.confirm.components.TableSelectionChangeVerifier;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmRow;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderDetailTableModel;

import java.awt.Component;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

/**
 * Prevents selections from being made in disabled or checked order rows and when cells
 * with checkboxes in them are about to be selected.
 */
public class BlockTableSelectionChange
   implements TableSelectionChangeVerifier
{
   private static final BlockTableSelectionChange INSTANCE = new BlockTableSelectionChange();

   public static BlockTableSelectionChange getInstance()
   {
      return INSTANCE;
   }

   public boolean isSelectionChangeAllowed(JTable table, int rowIndex, int columnIndex, boolean toggle, boolean extend)
   {
      if (isExcludedRow(table, rowIndex))
         return false;

      final TableCellEditor editor = table.getCellEditor(rowIndex, columnIndex);
      final Object value = table.getValueAt(rowIndex, columnIndex);
      final boolean isSelected = table.isCellSelected(rowIndex, columnIndex);

      // The editor builds its component for this cell from the current value and selection state,
      // and only the component's type decides the result.
      final Component comp = editor.getTableCellEditorComponent(table, value, isSelected, rowIndex, columnIndex);
      return !(comp instanceof JCheckBox);
   }

   private boolean isExcludedRow(JTable table, int rowIndex)
   {
      final TableModel tm = table.getModel();
      if (tm instanceof OrderDetailTableModel)
      {
         final OrderDetailTableModel model = (OrderDetailTableModel)tm;
         final List<OrderConfirmRow> orders = model.getRows();
         // rowIndex is used directly as the index into the model's row list.
         final OrderConfirmRow order = orders.get(rowIndex);
         final boolean disabled = !order.isEnabled();
         return disabled || model.isChecked(rowIndex);
      }
      // Tables backed by any other model have no excluded rows.
      return false;
   }
}
