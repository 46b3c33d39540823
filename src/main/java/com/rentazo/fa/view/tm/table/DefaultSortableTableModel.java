package com.rentazo.fa.view.tm.table;

import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.gui.AdvancedTableFormat;
import ca.odell.glazedlists.swing.DefaultEventSelectionModel;
import ca.odell.glazedlists.swing.DefaultEventTableModel;

import java.util.Comparator;

/**
 * Implementation of SortableCollection backed by a SortedList, with an event table model and
 * selection model over that list.
 *
 * @param <E>
 */
public class DefaultSortableTableModel<E> implements SortableCollection<E>
{
  private final SortedList<E> sortedList;
  private final DefaultEventTableModel<E> tableModel;
  private final DefaultEventSelectionModel<E> selectionModel;

  public DefaultSortableTableModel(final SortedList<E> sortedList, final AdvancedTableFormat<E> tableFormat)
  {
    this.sortedList = sortedList;
    // Both models sit on the same SortedList, so their row indices agree and both follow every
    // resort.
    tableModel = new DefaultEventTableModel<>(sortedList, tableFormat);
    selectionModel = new DefaultEventSelectionModel<>(sortedList);
  }

  /**
   * Disposes the table model and the selection model.
   */
  public void dispose()
  {
    tableModel.dispose();
    selectionModel.dispose();
  }

  public void setTableFormat(AdvancedTableFormat<E> tableFormat)
  {
    tableModel.setTableFormat(tableFormat);
  }

  public void fireTableDataChanged()
  {
    tableModel.fireTableDataChanged();
  }

  public void fireTableCellUpdated(int row, int column)
  {
    tableModel.fireTableCellUpdated(row, column);
  }

  /**
   * @return The table model that contains the data to show and to react to sorting and filtering.
   */
  public DefaultEventTableModel<E> getEventModel()
  {
    return tableModel;
  }

  /**
   * @return The Selection Model to allows for selecting data model elements.
   */
  public DefaultEventSelectionModel<E> getEventSelectionModel()
  {
    return selectionModel;
  }

  @Override
  public void setComparator(Comparator<E> comparator)
  {
    // Replacing the comparator resorts the list, and the event models see the new row order.
    sortedList.setComparator(comparator);
  }

  @Override
  public Comparator<? super E> getComparator()
  {
    return sortedList.getComparator();
  }
}
