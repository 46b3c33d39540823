/*
 * Renders table header cells by styling a delegate renderer and then asking it for the component.
 * When a table is given, the delegate is the header's own default renderer; otherwise it is this
 * instance. The delegate gets the header's colors, the table's font, the look-and-feel header cell
 * border and the value's text, with an empty string for null.
 */
package com.rentazo.fa.view;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

public class NTableHeaderRenderer extends DefaultTableCellRenderer {

  private JTable table;

  public NTableHeaderRenderer() {
    super();
  }

  public NTableHeaderRenderer(JTable table) {
    super();
    this.table = table;
  }

  /**
   * Precondition: the header's default renderer must be a DefaultTableCellRenderer, or the cast
   * fails with a ClassCastException.
   */
  private DefaultTableCellRenderer findDelegate(JTable table) {
    DefaultTableCellRenderer delegate = this;
    if (table != null) {
      delegate = (DefaultTableCellRenderer) table.getTableHeader().getDefaultRenderer();
    }
    return delegate;
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int col) {

    if (table != null) {
      JTableHeader header = table.getTableHeader();
      if (header != null) {
        findDelegate(table).setForeground(header.getForeground());
        findDelegate(table).setBackground(header.getBackground());
      }

      findDelegate(table).setFont(table.getFont());
    }

    findDelegate(table).setHorizontalTextPosition(SwingConstants.LEADING);
    findDelegate(table).setBorder(UIManager.getBorder("TableHeader.cellBorder"));
    findDelegate(table).setText((value == null) ? "" : value.toString());

    // added this check to avoid an endless recursive loop.
    Component comp = null;
    // The delegate is this instance when the table is null or when this renderer is itself
    // installed as the header's default renderer, so only the superclass path can produce the
    // component.
    if (this == findDelegate(table)) {
      comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
    } else {
      comp =
          findDelegate(table).getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
              col);
    }

    return comp;
  }
}
