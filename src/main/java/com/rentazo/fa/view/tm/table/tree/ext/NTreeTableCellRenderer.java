package com.rentazo.fa.view.tm.table.tree.ext;

import com.rentazo.fa.view.tm.table.tree.NTreeList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Renders the tree column of a tree table: the row is indented by its depth and, when it has
 * children, shows an expand or collapse handle before what the delegate renderer draws.
 */
public class NTreeTableCellRenderer implements TableCellRenderer {
  /** Width of one level of indentation, and of the handle's slot. */
  static final int INDENT = 12;

  private TableCellRenderer delegate;
  private final NTreeList treeList;
  private final JPanel panel = new JPanel(new BorderLayout());
  private final Handle handle = new Handle();

  public NTreeTableCellRenderer(TableCellRenderer delegate, NTreeList treeList) {
    this.delegate = delegate;
    this.treeList = treeList;
    panel.add(handle, BorderLayout.WEST);
  }

  public TableCellRenderer getDelegate() {
    return delegate;
  }

  public void setDelegate(TableCellRenderer delegate) {
    this.delegate = delegate;
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
      int row, int column) {
    Component component = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    int modelRow = table.convertRowIndexToModel(row);
    handle.depth = treeList.depth(modelRow);
    handle.showHandle = treeList.getAllowsChildren(modelRow) && treeList.hasChildren(modelRow);
    handle.expanded = handle.showHandle && treeList.isExpanded(modelRow);
    handle.setForeground(component.getForeground());
    panel.setBackground(component.getBackground());
    panel.setOpaque(component.isOpaque() || !(component instanceof JComponent));
    if (panel.getComponentCount() < 2 || panel.getComponent(1) != component) {
      if (panel.getComponentCount() > 1) {
        panel.remove(1);
      }
      panel.add(component, BorderLayout.CENTER);
    }
    if (component instanceof JComponent) {
      panel.setToolTipText(((JComponent) component).getToolTipText());
    }
    return panel;
  }

  /**
   * True when a point at x, measured from the cell's left edge, lies on the row's handle.
   */
  boolean isOnHandle(int modelRow, int x) {
    if (!treeList.getAllowsChildren(modelRow) || !treeList.hasChildren(modelRow)) {
      return false;
    }
    int start = Math.max(0, treeList.depth(modelRow)) * INDENT;
    return x >= start && x < start + INDENT;
  }

  /**
   * The indentation and the handle, drawn with the look and feel's tree icons.
   */
  private static class Handle extends JComponent {
    int depth;
    boolean showHandle;
    boolean expanded;

    @Override
    public Dimension getPreferredSize() {
      return new Dimension((Math.max(0, depth) + 1) * INDENT, 1);
    }

    @Override
    protected void paintComponent(Graphics g) {
      if (!showHandle) {
        return;
      }
      Icon icon = UIManager.getIcon(expanded ? "Tree.expandedIcon" : "Tree.collapsedIcon");
      int x = Math.max(0, depth) * INDENT;
      if (icon != null) {
        icon.paintIcon(this, g, x + (INDENT - icon.getIconWidth()) / 2, (getHeight() - icon.getIconHeight()) / 2);
      } else {
        // Without look and feel icons, a plus or minus marks the handle.
        g.setColor(getForeground());
        int y = getHeight() / 2;
        g.drawLine(x + 2, y, x + INDENT - 4, y);
        if (!expanded) {
          int cx = x + INDENT / 2 - 1;
          g.drawLine(cx, y - (INDENT / 2 - 3), cx, y + (INDENT / 2 - 3));
        }
      }
    }
  }
}
