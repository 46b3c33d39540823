/*
 * Column model for the basket table that equips each added column with its own renderer and editor
 * and releases them again. addColumn() looks up the new column's field in the NBasketTableModel,
 * fetches the prototype renderer and editor from NBasketTableCellDefinitions, and installs new
 * instances of their classes. cleanup() and removeColumn() call cleanup() on renderers and editors
 * of the basket types before the columns go away.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.fa.data.oe.basket.BasketTableField;
import com.rentazo.fa.view.SortTableColumnModel;
import com.rentazo.fa.view.oe.nbasket.editor.NBComboBoxBasketTableCellEditor;
import com.rentazo.fa.view.oe.nbasket.editor.NBasketCommonTableCellEditor;
import com.rentazo.fa.view.oe.nbasket.editor.NBasketTableCellEditor;
import com.rentazo.fa.view.oe.nbasket.renderers.NBasketTableCellRenderer;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * An extension of SortTableColumnModel that handles the cleanup for the NBasketTableModel.
 * The NBasketTableColumnModel will handle adding the cell editors and renderers that should be
 * allocated based on the Data field of the column when a new column is added to the TableModel
 */

public class NBasketTableColumnModel extends SortTableColumnModel {

  private NBasketTableModel tableModel;

  public NBasketTableColumnModel(JTable table, NBasketTableModel tableModel) {
    super(table);
    this.tableModel = tableModel;
  }

  public NBasketTableColumnModel(JTable table, NBasketTableModel tableModel, boolean showHeader) {
    super(table, showHeader);
    this.tableModel = tableModel;
  }

  public void cleanup() {
    final int columnCount = getColumnCount();
    for (int i = 0; i < columnCount; i++) {
      TableColumn column = getColumn(i);
      cleanupColumn(column);
    }
  }

  /**
   * Renderers and editors of other types are left untouched.
   */
  private void cleanupColumn(TableColumn column) {
    final TableCellRenderer cellRenderer = column.getCellRenderer();
    if (cellRenderer instanceof NBasketTableCellRenderer) {
      ((NBasketTableCellRenderer) cellRenderer).cleanup();
    }
    final TableCellEditor cellEditor = column.getCellEditor();
    if (cellEditor instanceof NBasketCommonTableCellEditor) {
      ((NBasketCommonTableCellEditor) cellEditor).cleanup();
    }
  }

  /**
   * Cleanup runs before removal, and any exception from either step is printed and swallowed, so a
   * failing cleanup leaves the column in the model.
   */
  public void removeColumn(TableColumn column) {
    try {
      cleanupColumn(column);
      super.removeColumn(column);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void addColumn(TableColumn aColumn) {
    super.addColumn(aColumn);

    // This get the field of the column just added
    // todo: get the field from the header value
    final int columnCount = getColumnCount();
    // super.addColumn() appends, so the new column sits at index count - 1. This assumes that
    // column i of this model maps to column i of the table model.
    final BasketTableField fieldID = tableModel.getColumnField(columnCount - 1);

    if (fieldID != null) {
      final TableCellRenderer cellRenderer = NBasketTableCellDefinitions.findCellRenderer(fieldID);
      if (cellRenderer != null) {
        try {
          // Each column gets its own instance from the class's no-argument constructor, so it does
          // not share the prototype. If that constructor is missing or fails, the error is printed
          // and the column keeps whatever renderer it had.
          TableCellRenderer newCellRenderer = cellRenderer.getClass().newInstance();
          aColumn.setCellRenderer(newCellRenderer);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }

      final TableCellEditor cellEditor = NBasketTableCellDefinitions.findCellEditor(fieldID);
      if (cellEditor != null) {
        try {
          TableCellEditor newCellEditor = cellEditor.getClass().newInstance();
          // keyListener is inherited from SortTableColumnModel and is handed only to
          // NBasketTableCellEditor instances.
          if (newCellEditor instanceof NBasketTableCellEditor && keyListener != null) {
            ((NBasketTableCellEditor) newCellEditor).setKeyListener(keyListener);
          }
          if (newCellEditor instanceof NBComboBoxBasketTableCellEditor) {
            // A freshly built combo editor has no options, so they are copied from the prototype.
            // The cast on cellEditor holds because both objects have the same class.
            String[] oldOptions = ((NBComboBoxBasketTableCellEditor) cellEditor).getOptions();
            ((NBComboBoxBasketTableCellEditor) newCellEditor).setOptions(oldOptions);
          }
          aColumn.setCellEditor(newCellEditor);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
}
