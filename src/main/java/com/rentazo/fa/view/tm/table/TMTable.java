package com.rentazo.fa.view.tm.table;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.tm.TMProperties;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.filter.FieldPredicate;
import com.rentazo.fa.data.tm.treetable.ColumnFormat;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.data.tm.treetable.TreeTableRowSpeaker;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.tm.field.TMFieldHeader;
import com.rentazo.fa.view.tm.preferences.ConditionalColor;
import com.rentazo.fa.view.tm.preferences.DViewColor;
import com.rentazo.fa.view.tm.table.tree.TreeTableRowComponent;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

/**
 * @description Interface for interacting with any TMTable object via a view, mainly to perform user actions.
 */
public interface TMTable extends FormattingHintable
{
  /**
   * Shared key fragments for column filter properties. Each one begins and ends with a dot.
   */
  public static final String COL_NUM_LID = ".col.filter.num.values.";
  public static final String COL_LEFT_LID = ".col.filter.value.";
  public static final String COL_RIGHT_LID = ".col.filter_value_right.";
  public static final String COL_OP_LID = ".col.filter.operand.";
  public static final String COL_TYPE_LID = ".col.filter.type.";

  /**
   * Explicitly represents, in the TableModel element, that this is now a read-only table
   *
   * @param editLocked
   */
  void setEditLockedChanged(boolean editLocked);

  void setColumnFormat(ColumnFormat columnFormat);

  ColumnFormat getColumnFormat();

  /**
   * Moves the given field to the given index in the columns
   *
   * @param insertField      the field to be moved
   * @param destinationIndex the model index in which the field is to be placed
   */
  void moveColumnFieldToDestinationIndex(TMField insertField, int destinationIndex);

  /**
   * Shows the given field, who's column is not visible.
   *
   * @param index1
   * @param columnLayout
   */
  void showColumnField(int index1, ColumnLayout columnLayout, Collection<FieldPredicate> filters);

  /**
   * Removes the given field from the visible columns
   *
   * @param fid
   */
  void removeColumnField(TMField fid);

  void addColumnField(int index, TMField tmFieldID);

  /**
   * The view index can differ from the model index after columns are moved. getColumnModelIndex
   * converts between them.
   */
  TMFieldHeader getFieldHeaderByViewIndex(int viewIndex);

  TMFieldHeader getFieldHeaderByFieldID(TMField fid);

  TMProperties getTMDefaultProperties();

  /**
   * Returns the column calculator values.
   *
   * @param fid
   * @return
   */
  TreeTableRowSpeaker.FieldCalculatorValues getColumnCalculatorValues(TMField fid);

  void clearColumnSelection();

  void setSelectedColumn(int index);

  int getSelectedColumnIndex();

  String getColumnName(int index);

  int columnAtPoint(Point p);

  int getColumnModelIndex(int viewIndex);

  Rectangle getColumnBounds(int viewIndex);

  /**
   * Replaces the stored layouts. getColumnLayouts returns the map the table now reads from.
   */
  void setColumnLayouts(ColumnLayout.ColumnLayouts columnLayouts);

  ColumnLayout.ColumnLayouts getColumnLayouts();

  void clearRowSelection();

  int getRowCount();

  /**
   * @return The count of the selected rows
   */
  int getSelectedRowCount();

  /**
   * @return The last selected row
   */
  int getSelectedRow();

  /**
   * @return The selected rows
   */
  int[] getSelectedRows();

  void setRowSelectionInterval(int start, int end);

  /**
   * @description Sets the selection interval without firing any table selection listeners;
   */
  void setRowSelectionIntervalSilent(int start, int end);

  void addRowSelectionInterval(int start, int end);

  void removeRowSelectionInterval(int start, int end);

  int rowAtPoint(Point p);


  TableCellEditor getCellEditor(int rowIndex, int columnIndex);

  boolean isRowSelected(int row);

  void requestFocus();

  void commitEdits();

  TMView getViewType();

  /**
   * @return the view the component is currently in.
   */
  View getParentView();

  JTable getComponent();

  TableModel getModel();

  boolean hasCellEditors();

  /**
   * @postcondition The table is ready to be destroyed.
   */
  void cleanup();

  Color getTargetStatusColor(TreeTableNode node, Color bgColor);

  Color getTargetStatusForeColor(TreeTableNode node, Color fg);

  Color getBGColor(int row, int col);

  Color getAltColor(int row, int col);

  Color getFGColor(int row, int col);

  Color getSideColor(int row);

  Color getSideForeColor(int row);

  Color getOEForeColor(int row);

  Color getColorByKey(DViewColor.ColorKey colorKey);

  /**
   * Returns the conditional colors for cells
   *
   * @return
   */
  Collection<ConditionalColor> getCellConditionalColors();

  /**
   * Returns the conditional color for rows
   *
   * @return
   */
  Collection<ConditionalColor> getRowConditionalColors();

  /**
   * @param index The column view index
   * @return true if the column is either a side-colum or an editable column
   */
  boolean isSideOrEditableColumn(int index);

  /**
   * @return The index of the side-column in the view. -1 if there is no side-column
   */
  int getHighlightColumnIndex();

  TMField getFieldByViewIndex(int index);

  TMField getFieldByModelIndex(int index);

  TreeTableNode getTreeTableNode(int rowIndex);

  /**
   * @return The nodes in the Table Model
   */
  TreeTableNodes getAllNodes();

  /**
   * @return A List of the selected TreeTableNode-s ordered from top to bottom; otherwise an empty list.
   */
  TreeTableNodes getSelectedNodes();

  /**
   * @param treeTableComponent the component desired
   * @return A list of selected TreeTableNode from the component. Do not modify the returned list.
   */
  static TreeTableNodes getSelectedNodes(final TreeTableRowComponent treeTableComponent)
  {
    return TreeTableNodes.from(treeTableComponent.getSelectedTreeTableNodes(), treeTableComponent);
  }

  /**
   * @param tmTable The TMTable whose selected rows are desired
   * @return A list of the nodes selected in this tm table. Do not modify the returned list.
   */
  static TreeTableNodes getSelectedNodes(TMTable tmTable)
  {
    final ImmutableList.Builder<TreeTableNode> builder = ImmutableList.builder();
    // Nodes follow the order of getSelectedRows.
    for (final int rowIndex : tmTable.getSelectedRows())
    {
      final TreeTableNode node = tmTable.getTreeTableNode(rowIndex);
      // Rows without a node are skipped, so the result can be shorter than getSelectedRowCount.
      // ImmutableList.Builder would also reject a null.
      if (node != null)
      {
        builder.add(node);
      }
    }
    return TreeTableNodes.from(builder.build(), tmTable);
  }

  /**
   * @param treeTableComponent The component desired
   * @return A list of TreeTableNode from the data source of the compnent. Do not modify the returned list.
   */
  static TreeTableNodes getAllNodes(final TreeTableRowComponent treeTableComponent)
  {
    // Covers every node in the component's data source, not just the visible or selected ones.
    return TreeTableNodes.from(treeTableComponent.getAllTreeTableNodes(), treeTableComponent);
  }
}
