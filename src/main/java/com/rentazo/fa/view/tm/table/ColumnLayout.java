package com.rentazo.fa.view.tm.table;

import com.google.common.collect.ForwardingMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.tm.field.TMFieldHeader;
import com.rentazo.fa.view.tm.table.ext.TableComparatorChooser;
import com.rentazo.fa.view.tm.table.freeze.FreezeTMTable;
import com.rentazo.fa.view.tm.table.tree.AbstractTreeTableNode;
import com.rentazo.fa.view.tm.table.tree.TreeTableRowComponent;
import com.rentazo.util.StringOut;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * @description This class represents the layout properties of a TM Table column.
 * NOTE: All methods are to be performed on the UI thread. Because this class is a view construct.
 */
public class ColumnLayout
{
  /**
   * Key under which this layout is stored in ColumnLayouts and looked up by a header's layout ID.
   */
  private final String columnId;
  private final int columnWidth;
  private final boolean sorted;
  private final boolean reversed;
  /**
   * -1 when built by the shorter constructors. The builders set it to the column's position in the
   * table's list of sorting columns, and restoreTo passes it on as the comparator index.
   */
  private final int comparatorIndex;
  private final AlignmentHint columnAlignment;
  /** The layout index the column is to be placed in the TM Table **/
  private int layoutIndex = -1;
  /** The empty border on the sides of each cell that have a 1/2 width of this value total width after padding **/
  public static final int EMPTY_BORDER_WIDTH = 4;

  /**
   * Builds an unsorted layout with comparator index -1.
   */
  public ColumnLayout(String columnId, int columnWidth, AlignmentHint columnAlignment)
  {
    this(columnId, columnWidth, false, false, columnAlignment);
  }

  /**
   * Comparator index defaults to -1, so a layout marked sorted through this constructor carries no
   * comparator position.
   */
  public ColumnLayout(String columnId, int columnWidth, boolean sorted, boolean reversed, AlignmentHint columnAlignment)
  {
    this(columnId, columnWidth, sorted, reversed, -1, columnAlignment);
  }

  public ColumnLayout(String columnId, int columnWidth, boolean sorted, boolean reversed, int comparatorIndex, AlignmentHint columnAlignment)
  {
    this.columnId = columnId;
    this.columnWidth = columnWidth;
    this.sorted = sorted;
    this.reversed = reversed;
    this.comparatorIndex = comparatorIndex;
    this.columnAlignment = columnAlignment;
  }

  public String getColumnId()
  {
    return columnId;
  }

  public int getColumnWidth()
  {
    return columnWidth;
  }

  public AlignmentHint getColumnAlignment()
  {
    return columnAlignment;
  }

  public boolean isSorted()
  {
    return sorted;
  }

  public boolean isReversed()
  {
    return reversed;
  }

  public int getComparatorIndex()
  {
    return comparatorIndex;
  }

  /**
   * Sets the column location of this layout
   *
   * @param colIndex
   */
  public void setLayoutIndex(int colIndex)
  {
    // This is the only mutable state, and restoreTo writes it for sorted columns. Layout objects
    // are shared between copies of ColumnLayouts, so one restored to two tables keeps the index
    // from the last restore.
    layoutIndex = colIndex;
  }

  /**
   * @return The column location of the column or -1 if not set
   */
  public int getLayoutIndex()
  {
    return layoutIndex;
  }

  /**
   * @description This class represents the layout properties of a TM Table.
   */
  public static class ColumnLayouts extends ForwardingMap<String, ColumnLayout>
  {
    /**
     * ConcurrentHashMap rejects null keys and values. copyOf throws NullPointerException for a
     * source map holding either, and get(null) throws as well.
     */
    private final ConcurrentHashMap<String, ColumnLayout> delegate;

    private ColumnLayouts(Map<String, ColumnLayout> columns)
    {
      // Entries are copied, so later changes to the source map do not reach this one. The
      // ColumnLayout objects themselves are shared, not copied.
      delegate = new ConcurrentHashMap<>(columns);
    }

    @Override
    protected Map<String, ColumnLayout> delegate()
    {
      return delegate;
    }

    /**
     * Return the total column with of the given fields based on this layout
     *
     * @param fields
     */
    public int totalWidthOf(Iterable<TMField> fields)
    {
      // Includes the single EMPTY_BORDER_WIDTH added by totalColumnWidthOf.
      return totalColumnWidthOf(fields, this);
    }

    /**
     * @description Restore this layout to the given table tree table component.
     * @postcondition If the component is not set to the same fields/layout, this layout may not be properly set.
     * <p>
     * NOTE: This method requires the treeTableRowComponent to be on the UI thread. See {@link InvokeSwing#checkAccessThread()}.
     */
    public void restoreTo(TreeTableRowComponent treeTableRowComponent)
    {
      InvokeSwing.checkAccessThread();

      final JTable table = treeTableRowComponent.getComponent();
      final TableColumnModel tableColumnModel = table.getColumnModel();
      // Headers in view order, one per visible column whose model index maps to a selected header.
      final List<TMFieldHeader> columnHeaders = Lists.newArrayList(getSelectedFieldHeaders(treeTableRowComponent));

      // All widths are applied in the first pass, then comparators are appended in the second.
      // Comparators go on in the left-to-right order of the sorted columns, not in comparator
      // index order.
      List<ColumnLayout> sortedColumns = Lists.newArrayList();

      // set up the column widths and keep track of the sorted columns
      for (int colIndex = 0; colIndex < columnHeaders.size(); colIndex++)
      {
        final TMFieldHeader fieldHeader = columnHeaders.get(colIndex);
        final String layoutId = fieldHeader.getLayoutID();
        final ColumnLayout columnLayout = get(layoutId);
        if (columnLayout != null)
        {
          // Width is skipped when no column carries this header name, but the sort state is still
          // recorded below.
          final TableColumn column = getMatchingColumnHeader(colIndex, fieldHeader.getHeaderName(), tableColumnModel);
          if (column != null)
          {
            column.setPreferredWidth(columnLayout.getColumnWidth());
          }

          if (columnLayout.isSorted())
          {
            sortedColumns.add(columnLayout);
            columnLayout.setLayoutIndex(table.convertColumnIndexToModel(colIndex));
          }
        }
      }

      for (ColumnLayout columnLayout : sortedColumns)
      {
        final int layoutIndex = columnLayout.getLayoutIndex();
        final int comparatorIndex = columnLayout.getComparatorIndex();
        // Guards against an index left over from a restore onto a table with fewer columns.
        if ((layoutIndex > -1) && (layoutIndex < columnHeaders.size()))
        {
          try
          {
            treeTableRowComponent.getTableComparatorChooser().appendComparator(layoutIndex, comparatorIndex, columnLayout.isReversed());
          }
          catch (IllegalArgumentException e)
          {
            // A missing comparator is only logged, so the remaining sorted columns are still
            // restored.
            StringOut.format("<ColumnLayout#restoreTo> comparatorIndex (%d) is missing for layoutIndex (%d) in the TableComparatorChooser.", comparatorIndex, layoutIndex);
          }
        }
      }
    }

    // will help match a column by it's name
    private static TableColumn getMatchingColumnHeader(int indexToTry, String headerName, TableColumnModel tableColumnModel)
    {
      TableColumn column = tableColumnModel.getColumn(indexToTry);
      Object headerValue = column.getHeaderValue();
      if (((headerValue instanceof TMFieldHeader) && !((TMFieldHeader) headerValue).getHeaderName().equalsIgnoreCase(headerName)) ||
          ((headerValue instanceof String) && !((String) headerValue).equalsIgnoreCase(headerName)))
      {
        for (int i = 0; i < tableColumnModel.getColumnCount(); i++)
        {
          TableColumn col = tableColumnModel.getColumn(i);
          if (((col.getHeaderValue() instanceof TMFieldHeader) && ((TMFieldHeader) col.getHeaderValue()).getHeaderName().equalsIgnoreCase(headerName)) ||
              ((col.getHeaderValue() instanceof String) && ((String) col.getHeaderValue()).equalsIgnoreCase(headerName)))
          {
            return col;
          }
        }

        return null;
      }

      return column;
    }

    /**
     * @return A list of headers for the Fields currently in the TableModel. Ordered left to right by the column order.
     * <p>
     * NOTE: This method requires the treeTableRowComponent to be on the UI thread. See {@link InvokeSwing#checkAccessThread()}.
     */
    private static List<TMFieldHeader> getSelectedFieldHeaders(TreeTableRowComponent tmTreeTable)
    {
      InvokeSwing.checkAccessThread();

      final List<TMFieldHeader> selectedList = Lists.newArrayList(tmTreeTable.getSelectedFieldHeaders());
      final int selectedSize = selectedList.size();
      final List<TMFieldHeader> visibleList = Lists.newArrayListWithExpectedSize(selectedSize);
      // Columns in view order. Each one is mapped to its selected header through its model index.
      final List<TableColumn> colList = Collections.list(tmTreeTable.getComponent().getColumnModel().getColumns());
      final int columnCount = colList.size();
      // A count mismatch is only logged. The loop below stops at the smaller count and skips model
      // indices past the selected list, so the result can be shorter than the column count.
      if (columnCount != selectedSize)
      {
        StringOut.format("<ColumnLayout#getSelectedFieldHeaders> columnCount (%d) is not equal to selectedSize (%d).", columnCount, selectedSize);
      }
      for (int columnIndex = 0; (columnIndex < columnCount) && (columnIndex < selectedSize); columnIndex++)
      {
        final TableColumn column = colList.get(columnIndex);
        final int modelIndex = column.getModelIndex();
        if (modelIndex < selectedSize)
        {
          visibleList.add(selectedList.get(modelIndex));
        }
      }

      return visibleList;
    }

    public static ColumnLayouts copyOf(Map<String, ColumnLayout> columnLayouts)
    {
      return new ColumnLayouts(columnLayouts);
    }

    public static ColumnLayouts empty()
    {
      return new ColumnLayouts(ImmutableMap.of());
    }

    /**
     * Reads from the given TM Table object the necessary layout properties of the columns.
     * <p>
     * NOTE: This method requires the table to have been created in the UI Thread.
     */
    public static ColumnLayouts fromFreezeTable(FreezeTMTable table)
    {
      InvokeSwing.checkAccessThread();

      final Map<String, ColumnLayout> columnLayouts = Maps.newHashMap();
      final TableColumnModel tableColumnModel = table.getColumnModel();
      final List<TMFieldHeader> columnHeaders = Lists.newArrayList(table.getSelectedFieldHeaders());
      final List<Integer> sortingColumnList = table.getSortingColumnIndices();

      for (int colIndex = 0; colIndex < columnHeaders.size(); colIndex++)
      {
        final TMFieldHeader fieldHeader = columnHeaders.get(colIndex);
        final String layoutId = fieldHeader.getLayoutID();
        // Assumes the column model has at least as many columns as there are selected headers.
        // Otherwise getColumn fails for the extra headers.
        final TableColumn column = tableColumnModel.getColumn(colIndex);
        // Records the current width. restoreTo applies it as the preferred width.
        final int cWidth = column.getWidth();
        final AlignmentHint cAlign = fieldHeader.getAlignmentHint();
        boolean sorted = false;
        boolean reversed = false;
        ColumnLayout columnLayout;

        // Sorting columns are held as model indices, so the view index is converted before the
        // lookup.
        final int modelIndex = table.getTableComponent().convertColumnIndexToModel(colIndex);
        if (sortingColumnList.contains(modelIndex))
        {
          sorted = true;
          reversed = table.isSortingColumnReversed(modelIndex);
          // The comparator index is the column's position in the sorting list, e.g. the second
          // sort key gets 1.
          columnLayout = new ColumnLayout(layoutId, cWidth, sorted, reversed, sortingColumnList.indexOf(modelIndex), cAlign);
        }
        else
        {
          columnLayout = new ColumnLayout(layoutId, cWidth, sorted, reversed, cAlign);
        }

        // A later column with the same layout ID replaces an earlier one. A null layout ID makes
        // copyOf throw.
        columnLayouts.put(layoutId, columnLayout);
      }

      return copyOf(columnLayouts);
    }

    /**
     * Reads from the given TM Table object the necessary layout properties of the columns.
     * <p>
     * NOTE: This method requires the table to have been created in the UI Thread.
     */
    public static ColumnLayouts from(TreeTableRowComponent treeTableRowComponent)
    {
      // No thread check here. getSelectedFieldHeaders performs it before any column is read.
      final Map<String, ColumnLayout> columnLayouts = Maps.newHashMap();
      final JTable table = treeTableRowComponent.getComponent();
      final TableColumnModel tableColumnModel = table.getColumnModel();
      final List<TMFieldHeader> columnHeaders = Lists.newArrayList(getSelectedFieldHeaders(treeTableRowComponent));
      final List<Integer> sortingColumnList = getSortingColumnIndices(treeTableRowComponent);

      for (int colIndex = 0; colIndex < columnHeaders.size(); colIndex++)
      {
        final TMFieldHeader fieldHeader = columnHeaders.get(colIndex);
        final String layoutId = fieldHeader.getLayoutID();
        final TableColumn column = getMatchingColumnHeader(colIndex, fieldHeader.getHeaderName(), tableColumnModel);
        // Falls back to a width of 75 when no column carries this header name.
        final int cWidth = (column != null) ? column.getWidth() : 75;
        final AlignmentHint cAlign = fieldHeader.getAlignmentHint();
        ColumnLayout columnLayout;

        final int modelIndex = table.convertColumnIndexToModel(colIndex);
        if (sortingColumnList.contains(modelIndex))
        {
          boolean reversed = isSortingColumnReversed(treeTableRowComponent, modelIndex);
          columnLayout = new ColumnLayout(layoutId, cWidth, true, reversed, sortingColumnList.indexOf(modelIndex), cAlign);
        }
        else
        {
          columnLayout = new ColumnLayout(layoutId, cWidth, false, false, cAlign);
        }

        // Duplicate layout IDs keep the last column, and a null layout ID makes copyOf throw.
        columnLayouts.put(layoutId, columnLayout);
      }

      return copyOf(columnLayouts);
    }

    private static boolean isSortingColumnReversed(TreeTableRowComponent tmTreeTable, int columnIndex)
    {
      return tmTreeTable.getTableComparatorChooser().isColumnReverse(columnIndex);
    }

    private static List<Integer> getSortingColumnIndices(TreeTableRowComponent tmTreeTable)
    {
      TableComparatorChooser<AbstractTreeTableNode> tcc = tmTreeTable.getTableComparatorChooser();
      // A table without a comparator chooser reports no sorted columns.
      if (tcc == null)
      {
        return ImmutableList.of();
      }
      final ImmutableList.Builder<Integer> columnList = ImmutableList.builder();

      List<Integer> sortingColumns = tcc.getSortingColumns();
      // Null entries are dropped because ImmutableList rejects nulls.
      sortingColumns.stream()
                    .filter(columnIndex -> columnIndex != null)
                    .forEach(columnList::add);

      return columnList.build();
    }

    /**
     * @param fields
     * @param columnLayoutMap
     * @return The total column width of the given list of fields by the column layout map
     */
    public static int totalColumnWidthOf(Iterable<TMField> fields, Map<String, ColumnLayout> columnLayoutMap)
    {
      int totalWidth = 0;
      for (final TMField fid : fields)
      {
        final ColumnLayout columnLayout = columnLayoutMap.get(fid.getStringID());
        if (columnLayout != null)
        {
          totalWidth += columnLayout.getColumnWidth();
        }
      }
      totalWidth += EMPTY_BORDER_WIDTH;
      return totalWidth;
    }
  }
}
