/*
 * Keeps system status rows, newest first, as a four-column Swing table model: type, severity, time
 * and message, with header text taken from the resource bundle. addRow wraps a time and a server
 * message in a SystemStatusRow and keeps it only when the row reports itself as displayable. sort
 * reorders the row list by one column through an index sort, replaces the list contents and then
 * fires a full data-changed event through InvokeSwing.
 */
package com.rentazo.fa.view.systemstatus;

import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.util.Util;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class SystemStatusViewTableModel extends AbstractTableModel {

  /**
   * The bundle is loaded once, when the class loads. The column name constants below are therefore
   * fixed at that time.
   */
  protected static com.rentazo.resources.ResourceHandler theStringBundle = com.rentazo.resources.ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

  public static final String TYPE_COLUMN_NAME = theStringBundle.getString("TS_TypeColumn");
  public static final String SEVERITY_COLUMN_NAME = theStringBundle.getString("SSVTM_SeverityColumn");
  public static final String TIME_COLUMN_NAME = theStringBundle.getString("TS_TimeColumn");
  public static final String MESSAGE_COLUMN_NAME = theStringBundle.getString("SSVTM_MessageColumn");

  /**
   * These indices must agree with the switches in getColumnName and getValueAt and with NUM_COLS.
   */
  public static final int TYPE_COLUMN_INDEX = 0;
  public static final int SEVERITY_COLUMN_INDEX = 1;
  public static final int TIME_COLUMN_INDEX = 2;
  public static final int MESSAGE_COLUMN_INDEX = 3;
  public static final int NUM_COLS = 4;

  protected Vector<SystemStatusRow> rows = new Vector<SystemStatusRow>();

  public int getRowCount() {
    return rows.size();
  }

  public int getColumnCount() {
    return NUM_COLS;
  }

  /**
   * returns the column name...
   */
  public String getColumnName(int column) {
    // Indices 0 to 3 map to the localized names, and any other index throws.
    switch (column) {
      case TYPE_COLUMN_INDEX:
        return TYPE_COLUMN_NAME;
      case SEVERITY_COLUMN_INDEX:
        return SEVERITY_COLUMN_NAME;
      case TIME_COLUMN_INDEX:
        return TIME_COLUMN_NAME;
      case MESSAGE_COLUMN_INDEX:
        return MESSAGE_COLUMN_NAME;
      default:
        throw new NullPointerException("Unhandled column: " + column);
    }
  }

  /**
   * Return the value from the specified cell.
   */
  public Object getValueAt(int rowIndex, int columnIndex) {

    // Vector.get throws for an index outside 0 to size-1.
    SystemStatusRow row = rows.get(rowIndex);

    switch (columnIndex) {
      case TYPE_COLUMN_INDEX:
        return row.getType();

      case SEVERITY_COLUMN_INDEX:
        return row.getSeverity();

      case TIME_COLUMN_INDEX:
        return row.getTime();

      case MESSAGE_COLUMN_INDEX:
        return row.getMessage();

      default:
        return null;

    }

  }

  public void addRow(String time, ServerMessageEvent messageEvent) {

    SystemStatusRow newRow = new SystemStatusRow(time, messageEvent);

    if (newRow.isDisplayable()) {
      // Inserting at position 0 keeps the newest row on top. Adding A and then B gives rows B, A,
      // and the event reports only row 0 as new.
      rows.insertElementAt(newRow, 0);
      fireTableRowsInserted(0, 0);
    }

  }

  public void deleteLastRow() {
    // Removes the row at the end of the list. This is the oldest row unless a sort has changed the
    // order. The list must not be empty.
    rows.remove(rows.size() - 1);
  }

  public void clear() {
    rows.clear();
    fireTableDataChanged();
  }

  /**
   * sort table by a column
   *
   * @param columnIndex -
   *            index of column to sort
   * @param ascending -
   *            true to sort ascending, false to sort descending
   */
  public void sort(final int columnIndex, final boolean ascending) {

    // Holding the Vector's own lock blocks other threads' add and remove calls on rows while the
    // list is rebuilt.
    synchronized (rows) {
      final int[] indices = new int[this.getRowCount()];
      final Comparable[] sortables = new Comparable[this.getRowCount()];
      for (int row = 0; row < this.getRowCount(); row++) {
        indices[row] = row;
        // Each value in the sorted column is cast to Comparable, so every column's values must
        // implement it.
        sortables[row] = (Comparable) this.getValueAt(row, columnIndex);
      }

      // The loops below read indices as the ascending order of sortables. For values c, a, b in
      // rows 0 to 2, ascending takes rows 1, 2, 0 and descending takes rows 0, 2, 1.
      Util.shuttlesort(indices, sortables);

      Vector<SystemStatusRow> newSortedItems = new Vector<SystemStatusRow>(this.getRowCount());
      if (ascending) {
        for (int i = 0; i < indices.length; i++) {
          newSortedItems.add(rows.get(indices[i]));

        }
      } else {
        for (int i = indices.length - 1; i >= 0; i--) {

          newSortedItems.add(rows.get(indices[i]));

        }
      }
      // The same Vector is cleared and refilled rather than replaced, so the object used as the
      // lock stays in place.
      rows.clear();
      rows.addAll(newSortedItems);

      // The table is told that all data changed, and this happens while the rows lock is still
      // held.
      InvokeSwing.now(() -> fireTableDataChanged());
    }

  }

}
