/*
 * The constructor does all the setup: it finds the column by model index, wraps its renderer in
 * the tree renderer and adds one mouse and one key listener to the table. uninstall removes those
 * same listener instances and puts back the saved renderer. Both listeners turn view rows into
 * model rows before asking the tree list or renderer, so a sorted or filtered table still toggles
 * the right row.
 */
package com.rentazo.fa.view.tm.table.tree.ext;

import com.rentazo.fa.view.tm.table.tree.NTreeList;

import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Turns one column of a table into the tree column of an NTreeList: the column is drawn by an
 * NTreeTableCellRenderer around the column's own renderer, a click on a row's handle expands or
 * collapses it, and with a row selected the space bar toggles it while the right and left arrow
 * keys expand and collapse it.
 */
public class NTreeTableSupport {
  private final JTable table;
  private final NTreeList treeList;
  private final TableColumn column;
  private final TableCellRenderer originalRenderer;
  private final NTreeTableCellRenderer treeRenderer;
  private final MouseAdapter handleClickListener = new HandleClickListener();
  private final KeyAdapter expandKeyListener = new ExpandKeyListener();

  private NTreeTableSupport(JTable table, NTreeList treeList, int modelColumnIndex) {
    this.table = table;
    this.treeList = treeList;
    // Gives -1 when the model column is not in the view, for example when it is hidden, and that
    // case is rejected.
    int viewIndex = table.convertColumnIndexToView(modelColumnIndex);
    if (viewIndex < 0) {
      throw new IllegalArgumentException("No column with model index " + modelColumnIndex);
    }
    column = table.getColumnModel().getColumn(viewIndex);
    // May be null when the column uses the table's default for its class; the delegate then falls
    // back to that default, and uninstall puts the null back.
    originalRenderer = column.getCellRenderer();
    TableCellRenderer delegate = (originalRenderer != null) ? originalRenderer
        : table.getDefaultRenderer(table.getModel().getColumnClass(modelColumnIndex));
    treeRenderer = new NTreeTableCellRenderer(delegate, treeList);
    column.setCellRenderer(treeRenderer);
    table.addMouseListener(handleClickListener);
    table.addKeyListener(expandKeyListener);
    table.repaint();
  }

  public static NTreeTableSupport install(JTable table, NTreeList treeList, int modelColumnIndex) {
    return new NTreeTableSupport(table, treeList, modelColumnIndex);
  }

  /**
   * Gives the column back its own renderer and stops handling clicks and keys.
   */
  public void uninstall() {
    table.removeMouseListener(handleClickListener);
    table.removeKeyListener(expandKeyListener);
    // Restores only while the tree renderer is still set, so a renderer set on the column later is
    // not overwritten.
    if (column.getCellRenderer() == treeRenderer) {
      column.setCellRenderer(originalRenderer);
    }
    table.repaint();
  }

  public void setDelegateRenderer(TableCellRenderer renderer) {
    treeRenderer.setDelegate(renderer);
    table.repaint();
  }

  public TableCellRenderer getDelegateRenderer() {
    return treeRenderer.getDelegate();
  }

  private class HandleClickListener extends MouseAdapter {
    @Override
    public void mousePressed(MouseEvent e) {
      if (!SwingUtilities.isLeftMouseButton(e)) {
        return;
      }
      int row = table.rowAtPoint(e.getPoint());
      int viewColumn = table.columnAtPoint(e.getPoint());
      // Ignores clicks outside any row or outside the tree column, even after columns are
      // reordered.
      if (row < 0 || viewColumn < 0 || table.getColumnModel().getColumn(viewColumn) != column) {
        return;
      }
      Rectangle cell = table.getCellRect(row, viewColumn, false);
      int modelRow = table.convertRowIndexToModel(row);
      // The x offset is taken from the cell's left edge: a click at x = 130 in a cell starting at
      // 100 asks about offset 30.
      if (treeRenderer.isOnHandle(modelRow, e.getX() - cell.x)) {
        treeList.toggleExpanded(modelRow);
        e.consume();
      }
    }
  }

  private class ExpandKeyListener extends KeyAdapter {
    @Override
    public void keyPressed(KeyEvent e) {
      int row = table.getSelectedRow();
      if (row < 0) {
        return;
      }
      int modelRow = table.convertRowIndexToModel(row);
      // Keys on rows that cannot have or do not have children are left untouched and not consumed.
      if (!treeList.getAllowsChildren(modelRow) || !treeList.hasChildren(modelRow)) {
        return;
      }
      boolean expanded = treeList.isExpanded(modelRow);
      int key = e.getKeyCode();
      // Space always toggles, while Right only expands a collapsed row and Left only collapses an
      // expanded one; Right on an expanded row does nothing.
      if (key == KeyEvent.VK_SPACE
          || (key == KeyEvent.VK_RIGHT && !expanded)
          || (key == KeyEvent.VK_LEFT && expanded)) {
        treeList.toggleExpanded(modelRow);
        e.consume();
      }
    }
  }
}
