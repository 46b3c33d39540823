/*
 * Draws a number beside each view row of a table, counting from 1, right-aligned and centred in
 * the row's cell rectangle. Its width fits the digits of the row count and its height is the
 * table's, and while displayable it listens to the table and its model so it can resize and
 * repaint.
 */
package com.rentazo.fa.view.tm.table;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * The row header of a table's scroll pane: each row's line number, 1 for the first row shown,
 * drawn level with the row. It follows the table's rows, row heights and font.
 */
public class TMTableRowHeader extends JComponent implements TableModelListener, PropertyChangeListener
{
  private static final int PADDING = 4;

  private final JTable table;

  public TMTableRowHeader(JScrollPane scrollPane, JTable table)
  {
    this.table = table;
    setFont(table.getFont());
    setOpaque(true);
    // Header colours come from the look and feel, falling back to the scroll pane's background and
    // the table's foreground when a key is missing.
    Color background = UIManager.getColor("TableHeader.background");
    setBackground(background != null ? background : scrollPane.getBackground());
    Color foreground = UIManager.getColor("TableHeader.foreground");
    setForeground(foreground != null ? foreground : table.getForeground());
  }

  /**
   * The header follows the table only while it is shown.
   */
  @Override
  public void addNotify()
  {
    super.addNotify();
    table.getModel().addTableModelListener(this);
    table.addPropertyChangeListener(this);
  }

  @Override
  public void removeNotify()
  {
    // Mirrors addNotify; a model swap moves the listener, so the current model is the one to
    // remove it from.
    table.getModel().removeTableModelListener(this);
    table.removePropertyChangeListener(this);
    super.removeNotify();
  }

  public void tableChanged(TableModelEvent e)
  {
    // A new row count can change the digit count and so the width, hence revalidate before
    // repaint.
    revalidate();
    repaint();
  }

  /**
   * A new model, font or row height changes the numbers or their size.
   */
  public void propertyChange(PropertyChangeEvent e)
  {
    if ("model".equals(e.getPropertyName()))
    {
      // The model listener moves to the new model, so its row changes still reach the header.
      if (e.getOldValue() instanceof javax.swing.table.TableModel)
      {
        ((javax.swing.table.TableModel) e.getOldValue()).removeTableModelListener(this);
      }
      table.getModel().addTableModelListener(this);
    }
    else if ("font".equals(e.getPropertyName()))
    {
      setFont(table.getFont());
    }
    revalidate();
    repaint();
  }

  @Override
  public Dimension getPreferredSize()
  {
    FontMetrics fm = getFontMetrics(getFont());
    // The max keeps one digit for an empty table; e.g. 250 rows give 3 digits, and if '0' is 7
    // pixels wide the width is 21 + 8 = 29.
    int digits = String.valueOf(Math.max(1, table.getRowCount())).length();
    int width = fm.charWidth('0') * digits + PADDING * 2;
    return new Dimension(width, table.getPreferredSize().height);
  }

  @Override
  protected void paintComponent(Graphics g)
  {
    Rectangle clip = g.getClipBounds();
    g.setColor(getBackground());
    g.fillRect(clip.x, clip.y, clip.width, clip.height);
    g.setColor(getForeground());
    g.setFont(getFont());
    FontMetrics fm = g.getFontMetrics();
    int first = table.rowAtPoint(new java.awt.Point(0, clip.y));
    int last = table.rowAtPoint(new java.awt.Point(0, clip.y + clip.height));
    // rowAtPoint gives -1 past the rows: the top then falls back to row 0 and the bottom to the
    // last row; an empty table gives 0 to -1 and draws nothing.
    if (first < 0)
    {
      first = 0;
    }
    if (last < 0)
    {
      last = table.getRowCount() - 1;
    }
    int width = getWidth();
    for (int row = first; row <= last; row++)
    {
      Rectangle cell = table.getCellRect(row, 0, true);
      String number = String.valueOf(row + 1);
      int x = width - PADDING - fm.stringWidth(number);
      // Centres the baseline; e.g. cell y 32, height 16, ascent 12 and descent 3 give 32 + 25 / 2
      // = 44.
      int y = cell.y + (cell.height + fm.getAscent() - fm.getDescent()) / 2;
      g.drawString(number, x, y);
    }
    // A brighter divider down the right edge, within the clip.
    g.setColor(getForeground().brighter());
    g.drawLine(width - 1, clip.y, width - 1, clip.y + clip.height);
  }
}
