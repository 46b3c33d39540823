/*
 * Renders the spread table's header row, where every cell of a span shows the same upper-cased
 * label. getTableCellRendererComponent copies the text from the span's root cell. paintComponent
 * draws this cell's slice of that label: it shifts the origin left by the widths of the earlier
 * columns in the same spread group, so neighbouring cells together show one continuous string.
 */
package com.rentazo.fa.view.future.spreads.renderers;

import com.rentazo.fa.view.future.spreads.FutureCalendarSpreadTableModel;
import com.rentazo.fa.view.future.spreads.FutureSpreadSettingsProvider;
import com.rentazo.fa.view.future.spreads.SpanData;

import java.awt.Component;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

public class DisplayHeadersRowCellRenderer extends DefaultFutureTableCellRenderer {
  private static final long     serialVersionUID = 1L;

  private SpanData              spanData;

  /**
   * Derived from normalFont on the first render and then reused by this instance.
   */
  private Font headerFont = null;
  public DisplayHeadersRowCellRenderer(FutureSpreadSettingsProvider settings) {
    super(settings);
}

  @Override
  public Component getTableCellRendererComponent(JTable table, Object object, boolean isSelected, boolean hasFocus, int row, int column) {
    // Passes null instead of the cell value, because the text comes from the span root below.
    super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);

    FutureCalendarSpreadTableModel model = (FutureCalendarSpreadTableModel) table.getModel();
    if (headerFont == null) {
      // Math.round gives the nearest whole size at 90%, e.g. 12 becomes 10.8 and rounds to 11.
      float adjSize = Math.round(normalFont.getSize2D() * .9);
      headerFont = normalFont.deriveFont(adjSize);
    }

    setFont(headerFont);

    spanData = model.getSpan(row, column);
    if (spanData != null) {
      // Every cell of a span reads its span's root cell, so all of them carry the same label.
      Object value = table.getValueAt(spanData.getRootRow(), spanData.getRootColumn());
      if (value != null) {
        String text = value.toString();
        if (text != null) {
          text = text.toUpperCase();
        }

        setText(text);
      }
    }

    setBackground(spreadHeaderColorBg);
    setForeground(spreadHeaderColorFg);

    this.showLeftBorder = isLeftCell(column, model);
    this.showBottomBorder = true;

    return this;
  }

  @Override
  public void paintComponent(Graphics g) {
    Graphics2D g2d = (Graphics2D) g;

    initFontSmoothing(g2d);
    g2d.setFont(getFont());

    FontMetrics metrics = g2d.getFontMetrics();

    g2d.setColor(getBackground());
    g2d.fillRect(0, 0, getWidth(), getHeight());

    if (showBottomBorder) {
      g2d.setColor(this.getGridLineColor());
      g2d.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
    }

    if (showLeftBorder) {
      g2d.setColor(this.getGridLineColor());
      g2d.drawLine(0, 0, 0, getHeight());
    }

    g2d.setColor(getForeground());

    FutureCalendarSpreadTableModel model = (FutureCalendarSpreadTableModel) table.getModel();
    boolean isFixedColumn = model.isFixedColumn();

    String text = getText();
    // With a fixed column model only the background and borders are painted.
    if ((text == null) || text.isEmpty() || isFixedColumn) {
      return;
    }

    int columnSpread = model.getColumnSpread();
    // First column of this cell's spread group, e.g. col 5 with columnSpread 3 gives 3, and x then
    // sums the widths of columns 3 and 4.
    int spreadStartColumnIndex = col - col % columnSpread;

    int x = 0;
    TableColumnModel cm = table.getColumnModel();
    for (int c = spreadStartColumnIndex; c < col; c++) {
      x += cm.getColumn(c).getWidth();
    }

    int fontHeight = metrics.getAscent();
    int cellRectHeight = getHeight();
    // Centres the ascent vertically, e.g. height 20 and ascent 12 give 16, and the text is drawn
    // two pixels above that.
    int y = (cellRectHeight + fontHeight) / 2;

    // Taking 5 off x makes the text start 5 pixels inside the group's first column.
    x = x - 5;

    // Shift left so the header text runs on from the first column of the spread
    Composite prevComp = g2d.getComposite();
    g.translate(-x, 0);

    g.drawString(text, 0, y - 2);

    g2d.setComposite(prevComp);
  }
}
