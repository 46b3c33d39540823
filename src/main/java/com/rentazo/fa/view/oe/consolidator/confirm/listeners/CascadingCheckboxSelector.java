/*
 * Pushes a checkbox toggle in column 0 of a summary table down to the nested tables beneath it. A
 * toggle in an ActionGroupSummaryTableModel reaches every TwoLevelTableRow in the enclosing
 * ActionGroupPanel's details pane. A toggle in a DestStrategyTableModel reaches only the
 * TwoLevelTableRow that contains that table. Tables are found through the first JTable the model
 * reports, then by walking up the Swing component tree. Each affected row gets the new value,
 * followed by a deferred full-data refresh.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.listeners;

import com.rentazo.fa.view.oe.consolidator.confirm.ActionGroupPanel;
import com.rentazo.fa.view.oe.consolidator.confirm.components.TwoLevelTableRow;
import com.rentazo.fa.view.oe.consolidator.confirm.models.ActionGroupSummaryTableModel;
import com.rentazo.fa.view.oe.consolidator.confirm.models.DestStrategyTableModel;
import com.rentazo.fa.view.oe.consolidator.confirm.models.EnhancedDefaultTableModel;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderDetailTableModel;

import java.awt.EventQueue;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class CascadingCheckboxSelector
   extends ConfirmPanelTableModelListener
{
   private static final int EXCLUDED_COLUMN = 0;
   public void tableChanged(TableModelEvent evt)
   {
      final TableModel model = (TableModel)evt.getSource();
      // Column 0 changes in an OrderDetailTableModel do not cascade, and models of any other type
      // are read but left alone.
      if(evt.getColumn() == EXCLUDED_COLUMN && !(model instanceof OrderDetailTableModel))
      {
         // Only the first changed row is read. The cell must hold a non-null Boolean, because
         // booleanValue is called on it.
         final Boolean checked = (Boolean)model.getValueAt(evt.getFirstRow(), evt.getColumn());
         if(model instanceof ActionGroupSummaryTableModel)
         {
            setChecked((ActionGroupSummaryTableModel)model, checked.booleanValue(), EXCLUDED_COLUMN);
         }
         else if(model instanceof DestStrategyTableModel)
         {
            setChecked((DestStrategyTableModel)model, checked.booleanValue(), EXCLUDED_COLUMN);
         }
      }
   }

   private void setChecked(DestStrategyTableModel model, boolean checked, int columnIndex)
   {
      final JTable table = getTable(model);
      if (table != null)
      {
         // Only the TwoLevelTableRow that encloses this table is updated.
         final TwoLevelTableRow row = (TwoLevelTableRow)SwingUtilities
            .getAncestorOfClass(TwoLevelTableRow.class, table);
         if (row != null)
         {
            setChecked(row, checked, columnIndex);
         }
      }
   }

   private void setChecked(ActionGroupSummaryTableModel model, boolean checked, int columnIndex)
   {
      final JTable table = getTable(model);
      if(table != null)
      {
         final ActionGroupPanel panel = (ActionGroupPanel)SwingUtilities.getAncestorOfClass(ActionGroupPanel.class, table);
         if(panel != null)
         {
            // Every row in the panel's details pane receives the same value.
            final List<TwoLevelTableRow> rows = panel.getDetailsPane().getRows();
            for (TwoLevelTableRow row : rows)
            {
               setChecked(row, checked, columnIndex);
            }
         }
      }
   }

   private void setChecked(TwoLevelTableRow row, boolean checked, int columnIndex)
   {
      final TableModel summary = row.getSummary();
      // Only row 0 of the summary is set, while every data row below is set.
      summary.setValueAt(checked, 0, columnIndex);
      final TableModel data = row.getData();
      int count = data.getRowCount();
      for(int i = 0; i < count; i++)
      {
         data.setValueAt(checked, i, columnIndex);
      }
      fireUpdateLater(data);
   }

   private void fireUpdateLater(TableModel data)
   {
      // Data models that are not a DefaultTableModel get no refresh event.
      if(data instanceof DefaultTableModel)
      {
         final TableModel model = data;
         // The refresh is queued on the event thread, so it runs after the current table event has
         // been handled rather than inside it.
         EventQueue.invokeLater(new Runnable(){
            public void run()
            {
               ((DefaultTableModel)model).fireTableDataChanged();
            }
         });
      }
   }

   private JTable getTable(EnhancedDefaultTableModel model)
   {
      final List<JTable> tables = model.getTables();
      // When the model reports no table, the callers do nothing.
      return tables.size() == 0 ? null : tables.get(0);
   }

   public void valueChanged(ListSelectionEvent e)
   {
      //not implemented
   }
}
