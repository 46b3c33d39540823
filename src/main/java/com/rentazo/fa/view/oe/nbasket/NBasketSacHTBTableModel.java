/*
 * Holds basket rows for a two-column table: column 0 shows the symbol read-only, and column 1
 * shows the short locate and is the only editable cell. Rows live in a Vector in display order;
 * addRow and clear fire a full data change, edits fire a single-cell update, and sort reorders the
 * rows in place.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.fa.data.oe.basket.BasketHTBRow;
import com.rentazo.util.Util;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class NBasketSacHTBTableModel extends AbstractTableModel
{
  static final String SYMBOL_COLUMN_NAME = NBasketFrame.theStringBundle.getString("BHTBTM_SymbolColumn");
  static final String SHORT_LOCATE_COLUMN_NAME = NBasketFrame.theStringBundle.getString("BHTBTM_ShortLocateColumn");

  static final int SYMBOL_COLUMN_INDEX = 0;
  static final int SHORT_LOCATE_COLUMN_INDEX = 1;

  private static final int NUM_COLS = 2;
  private Vector<BasketHTBRow> rows;

  public NBasketSacHTBTableModel()
  {
    super();

    rows = new Vector<BasketHTBRow>();
  }

  public int getRowCount()
  {
    return rows.size();
  }

  public int getColumnCount()
  {
    return NUM_COLS;
  }

  /**
   * Out-of-range indices, negatives included, yield null instead of throwing, so callers such as
   * editors must check for null.
   */
  public BasketHTBRow getHTBRow(int row)
  {
    if (row >= 0 && row < getRowCount())
    {
      return rows.get(row);
    }
    else
    {
      return null;
    }
  }

  public String getColumnName(int column)
  {
    switch (column)
    {
      case SYMBOL_COLUMN_INDEX:
        return SYMBOL_COLUMN_NAME;

      case SHORT_LOCATE_COLUMN_INDEX:
        return SHORT_LOCATE_COLUMN_NAME;

      // Any index outside the two columns throws.
      default:
        throw new NullPointerException("Unhandled column: " + column);
    }
  }

  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    return columnIndex == SHORT_LOCATE_COLUMN_INDEX;
  }

  /**
   * Writes the short locate whatever the column index, which matches isCellEditable allowing only
   * column 1. aValue must be non-null, since toString is called on it.
   */
  public void setValueAt(Object aValue, int rowIndex, int columnIndex)
  {
    BasketHTBRow row = rows.get(rowIndex);
    row.setShortLocate(aValue.toString());
    this.fireTableCellUpdated(rowIndex, columnIndex);
  }


  public Object getValueAt(int rowIndex, int columnIndex)
  {
    BasketHTBRow row = rows.get(rowIndex);
    switch (columnIndex)
    {
      case SYMBOL_COLUMN_INDEX:
        return row.getSymbol();
      case SHORT_LOCATE_COLUMN_INDEX:
        return row.getShortLocate();
    }
    return null;
  }

  public void addRow(BasketHTBRow row)
  {
    rows.add(row);
    fireTableDataChanged();
  }

  public void clear()
  {
    rows.clear();
    fireTableDataChanged();
  }

  /**
   * Collects the column's values as Comparable, lets Util.shuttlesort reorder the index array,
   * then reads the indices front to back for ascending or back to front for descending. Example:
   * three rows whose indices come back as [2, 0, 1] give the order 2, 0, 1 ascending and 1, 0, 2
   * descending.
   */
  public void sort( int columnIndex, boolean ascending )
  {
    synchronized( rows )
    {
      int[] indices = new int[ getRowCount() ];
      Comparable[] sortables = new Comparable[ getRowCount() ];

      for ( int row = 0; row < getRowCount(); ++row )
      {
        indices[ row ] = row;
        sortables[ row ] = (Comparable) getValueAt( row, columnIndex );
      }

      Util.shuttlesort( indices, sortables );

      Vector<BasketHTBRow> newSortedItems = new Vector<BasketHTBRow>( getRowCount() );
      if ( ascending )
        for ( int i = 0; i < indices.length; i++ )
          newSortedItems.add( rows.get( indices[ i ] ) );
      else
        for ( int i = indices.length - 1; i >= 0; i-- )
          newSortedItems.add( rows.get( indices[ i ] ) );

      // The sorted vector is copied back into the same rows object, so the lock and the field
      // reference stay unchanged.
      rows.clear();
      rows.addAll( newSortedItems );
      fireTableDataChanged();
    }
  }

}
