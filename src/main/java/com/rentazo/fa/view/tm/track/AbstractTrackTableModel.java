/*
 * Table model for a track table. Rows are CalculatorProvider entries and columns are field
 * headers. Each cell is computed by applying the column's field to the row's entry. Headers start
 * from the subclass's default column format and can be replaced through setHeaderItems, which
 * fires a structure change. Both lists are copy-on-write, so reads and iteration can proceed while
 * other code adds, clears or sorts them.
 */
package com.rentazo.fa.view.tm.track;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.field.DetailsTMFields;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.treetable.ColumnFormat;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.tm.field.TMFieldHeader;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.table.AbstractTableModel;

public abstract class AbstractTrackTableModel extends AbstractTableModel
{

  private static final long serialVersionUID = -4218613694903079903L;

  private CopyOnWriteArrayList<CalculatorProvider> tableItems = new CopyOnWriteArrayList<CalculatorProvider>();

  private CopyOnWriteArrayList<TMFieldHeader> headerItems = new CopyOnWriteArrayList<TMFieldHeader>();

  /**
   * Because the constructor calls getDefaultColumnFormat and initComparator, subclass overrides
   * run before the subclass's own fields are initialised.
   */
  public AbstractTrackTableModel()
  {
    final Collection<TMField> fieldIDs = getDefaultColumnFormat();

    headerItems = new CopyOnWriteArrayList<TMFieldHeader>();

    for (final TMField fieldID : fieldIDs)
    {
      final TMFieldHeader header = new TMFieldHeader(fieldID);
      headerItems.add(header);
    }

    initComparator();
  }

  protected abstract void initComparator();

  /**
   * Lists every field available for this model's basket type, which is the set offered for
   * selection rather than the columns currently shown.
   */
  public List<TMFieldHeader> getDefaultHeaderItems()
  {
    final ImmutableList.Builder<TMFieldHeader> headersBuilder = ImmutableList.builder();
    final Collection<TMField> availableFields = DetailsTMFields.getAllFieldsByBasketType(getTableBasketType());

    for (final TMField field : availableFields)
    {
      final TMFieldHeader header = new TMFieldHeader(field);
      headersBuilder.add(header);
    }
    return headersBuilder.build();
  }

  protected abstract BasketType getTableBasketType();

  public List<TMFieldHeader> getHeaderItems()
  {
    // Returns a snapshot, so later header changes do not affect a list already handed out.
    return ImmutableList.copyOf(headerItems);
  }

  public void setHeaderItems(final ImmutableList<TMFieldHeader> newHeaders)
  {
    InvokeSwing.checkAccessThread();

    headerItems.clear();
    headerItems.addAll(newHeaders);
    fireTableStructureChanged();
  }

  @Override
  public int getRowCount()
  {
    return tableItems.size();
  }

  @Override
  public int getColumnCount()
  {
    return headerItems.size();
  }

  @Override
  public Object getValueAt(final int rowIndex, final int columnIndex)
  {
    final TMFieldHeader header = headerItems.get(columnIndex);
    final CalculatorProvider entry = tableItems.get(rowIndex);

    // Each cell pairs the row's order message with the computed value, so code reading the cell
    // can reach that message.
    return new TrackTableColumnValue(entry.getOrderMessage(), header.getField().calculateComponentValue(entry));
  }

  @Override
  public Class<?> getColumnClass(final int columnIndex)
  {
    // With no rows there is no value to inspect, so Object is used. Otherwise the column class is
    // taken from row 0's value.
    if (tableItems.isEmpty())
    {
      return Object.class;
    }
    return getValueAt(0, columnIndex).getClass();
  }

  @Override
  public String getColumnName(final int column)
  {
    final TMFieldHeader header = headerItems.get(column);
    return header.getHeaderName();
  }

  public String getFieldHeaderID(final String headerName)
  {
    for (final TMFieldHeader header : headerItems)
    {
      // Header names are matched ignoring case. The first match wins, and no match returns an
      // empty string.
      if (header.getHeaderName().equalsIgnoreCase(headerName))
      {
        return header.getField().getStringID();
      }
    }
    return "";
  }

  /**
   * clearTable, addRow and sortTableData fire no table events, so notifying listeners is left to
   * the caller.
   */
  public void clearTable()
  {
    if (!tableItems.isEmpty())
    {
      tableItems.clear();
    }
  }

  public void addRow(final CalculatorProvider calculatorProvider)
  {
    tableItems.add(calculatorProvider);
  }

  protected void sortTableData()
  {
    tableItems.sort(getTableComparator());
  }

  protected abstract Comparator<CalculatorProvider> getTableComparator();

  public CalculatorProvider getRowAt(final int rowIndex)
  {
    return tableItems.get(rowIndex);
  }

  protected abstract ColumnFormat getDefaultColumnFormat();

  public abstract void writeMessage(final MessageTableRowAdaptor adaptor);

  public TMFieldHeader getFieldHeaderByModelIndex(final int index)
  {
    return headerItems.get(index);
  }

}
