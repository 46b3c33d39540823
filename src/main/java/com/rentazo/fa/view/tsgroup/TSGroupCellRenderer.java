/*
 * The renderer paints each cell of the group time-and-sales table itself and does not call the
 * label's own painting. getTableCellRendererComponent only records the cell: its text, row, column
 * and model row data. paintComponent then takes colours from a color scheme fetched lazily from
 * the table's root view. It alternates the background by row, colours trade prices against the
 * previous trade row, and marks new-high, new-low and message rows. Text is aligned by column
 * property, and a trade price is split at its separator so the separators line up at a fixed x
 * position. Because a single instance keeps the current cell in fields, each paint must follow the
 * record call for the same cell.
 */
package com.rentazo.fa.view.tsgroup;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.ScaleUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Cell renderer for TSGroup table
 */
public class TSGroupCellRenderer extends DefaultTableCellRenderer implements TSGroupConstants {
  /**
   * The current cell's state, set by getTableCellRendererComponent and read by paintComponent and
   * toString.
   */
  private String value;
  private int row;
  private int column;
  private JTable table;
  private TSGroupTableModel model;
  private TSGroupRowData rowData;
  /**
   * Desktop text rendering hints read once at construction; the value can be null, which
   * paintComponent checks.
   */
  private Map<?, ?> desktopFontHints;

  private static final boolean EMPHASIZE_PRIMARY_MKT_CENTERS = false;
  /**
   * The plain, italic and bold variants and their metrics are all rebuilt together in setFont.
   */
  private Font tableFont;
  private FontMetrics tableFontMetrics;
  private Font italicFont;
  private FontMetrics italicFontMetrics;
  private Font boldFont;
  private FontMetrics boldFontMetrics;
  // 5 pixel inset (scaled)
  private int fiveInset = ScaleUtil.deriveSize(5);


  public TSGroupCellRenderer() {
    Toolkit tk = Toolkit.getDefaultToolkit();
    desktopFontHints = (Map<?, ?>) tk.getDesktopProperty("awt.font.desktophints");
  }

  /**
   * Stores the cell being rendered and returns this renderer
   */
  @Override
  public Component getTableCellRendererComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus,
                                                 int row,
                                                 int column) {
    this.table = table;
    // A null value becomes the empty string, so measuring and drawing need no null checks.
    if (value == null) {
      this.value = EMPTY_STRING;
    }
    else {
      this.value = value.toString();
    }
    this.row = row;
    this.column = column;
    model = (TSGroupTableModel) table.getModel();
    rowData = model.getRowData(row);

    return (this);
  }

  @Override
  public void setFont(Font font) {
    super.setFont(font);
    tableFont = font;
    tableFontMetrics = getFontMetrics(font);
    // The existing style is OR'd in, so a bold table font gives a bold-italic variant here.
    italicFont = font.deriveFont(Font.ITALIC | font.getStyle());
    italicFontMetrics = getFontMetrics(italicFont);
    boldFont = font.deriveFont(Font.BOLD | font.getStyle());
    boldFontMetrics = getFontMetrics(boldFont);
  }

  void setColorScheme(ColorScheme colorScheme) {
    this.colorScheme = colorScheme;
  }

  /**
   * Set lazily from the table's root view on the first paint; after that only setColorScheme
   * changes it.
   */
  private ColorScheme colorScheme;

  /**
   * Fonts are compared by reference, so the fonts and metrics are rebuilt only when the table
   * returns a different Font object.
   */
  private void initPaintVariables() {
    if (colorScheme == null) {
      View rootView = ViewUtil.getRootView(table);
      ColorScheme currentScheme = rootView.getCurrentColorScheme();
      setColorScheme(currentScheme);
    }
    if (table != null) {
      Font newTableFont = table.getFont();
      if (tableFont != newTableFont) {
        setFont(newTableFont);
      }
    }
  }

  /**
   * Do the painting of the component
   *
   * @param g graphics context
   */
  @Override
  public void paintComponent(Graphics g) {
    initPaintVariables();
    TableColumnModel columnModel = table.getColumnModel();
    TableColumn tablecolumn = columnModel.getColumn(column);
    // The view column is mapped to its model index so the property still matches after the user
    // reorders columns.
    int modelColumn = tablecolumn.getModelIndex();
    String columnProperty = model.getColumnProperty(modelColumn);

    Color fgColor;
    Color bgColor;

    fgColor = colorScheme.getColor("FG");
    // Even rows use BG and odd rows use BG1.
    if (row % 2 == 0) {
      bgColor = colorScheme.getColor("BG");
    } else {
      bgColor = colorScheme.getColor("BG1");
    }

    // Double.MIN_VALUE means no price. A price starts as SAME and becomes UP or DOWN when the
    // previous trade row's price differs; for example, 10.25 after 10.20 is painted UP.
    if (rowData.isTradeBidAskRow() && PROP_TRADE_PRICE.equals(columnProperty)) {
      // set the trade price color
      // which marks an uptick, which downtick and which the same from the previous row
      double tradePrice = rowData.getTradePriceDouble();
      if (tradePrice != Double.MIN_VALUE) {
        fgColor = colorScheme.getColor("SAME");
        TSGroupRowData prevRowData = model.getPrevTradePriceData(row);
        if (prevRowData != null) {
          double previousPrice = prevRowData.getTradePriceDouble();
          if (previousPrice != Double.MIN_VALUE) {
            if (tradePrice > previousPrice) {
              fgColor = colorScheme.getColor("UP");
            }
            else if (tradePrice < previousPrice) {
              fgColor = colorScheme.getColor("DOWN");
            }
          }
        }
      }
    }
    else if (rowData.isNewHighRow()) {
      fgColor = colorScheme.getColor("UP");
    }
    else if (rowData.isNewLowRow()) {
      fgColor = colorScheme.getColor("DOWN");
    } else if (rowData.isMessageRow()) {
		fgColor = LAFSettings.getSelectedTextFgColor();
		bgColor = LAFSettings.getSelectedTextBgColor();
	}
    //
    // Set the colors, etc
    //
    Font theFont = tableFont;
    FontMetrics fontMetrics = tableFontMetrics;
    int fontHeight = fontMetrics.getAscent();
    int cellRectWidth = getWidth();
    int cellRectHeight = getHeight();

    g.setColor(bgColor);
    g.fillRect(0, 0, cellRectWidth, cellRectHeight);
    g.setColor(fgColor);
    g.setFont(theFont);
    // The desktop hints are applied only for fonts larger than size 10.
    if (desktopFontHints != null && theFont.getSize() > 10) {
      ((Graphics2D) g).addRenderingHints(desktopFontHints);
    }

    // A message row skips column alignment and draws its message only.
    if (rowData.isMessageRow()) {
      drawMessageString(g, rowData.getMessage(), fontHeight);
      return;
    }
    //
    // Paint the cell
    //
    int stringWidth = 0;
    switch (columnProperty) {
    case PROP_TRADE_PRICE:
    {
      SymbolData symbolData = rowData.getSymbolData();
      if (symbolData != null) {
        int displayPriceBase = symbolData.getDisplayPriceBase();
        boolean isFraction = NumberFormatUtil.isFractional(displayPriceBase);

        int decimalPoint = getDecimalIndex(value, displayPriceBase, isFraction);
        String leftString;
        String rightString;
        if (decimalPoint >= 0) {
          leftString = value.substring(0, decimalPoint);
          rightString = value.substring(decimalPoint);
        }
        else {
          leftString = value;
          rightString = "";
        }
        // The split point is half the cell width plus 3. For example, with width 100, "12.50"
        // draws "12" ending at x 53 and ".50" starting at 53.
        int midPoint = cellRectWidth / 2 + 3;
        stringWidth = fontMetrics.stringWidth(leftString);
        g.drawString(leftString, midPoint - stringWidth, fontHeight);
        g.drawString(rightString, midPoint, fontHeight);
      }
      else {
        stringWidth = fontMetrics.stringWidth(value);
        g.drawString(value, (cellRectWidth - stringWidth) / 2, fontHeight);
      }
    }
    break;

    // centered columns
    case PROP_TYPE:
    case PROP_CENTER:
      stringWidth = fontMetrics.stringWidth(value);
      g.drawString(value, (cellRectWidth - stringWidth) / 2, fontHeight);
      break;

    // right justified columns
    case PROP_VALUE_PREF:
    case PROP_VALUE_SYMBOL:
    case PROP_TRADE_SIZE:
    case PROP_TRADE_F_SIZE:
      stringWidth = fontMetrics.stringWidth(value);
      // Right-aligned, with a scaled five-pixel gap before the right edge.
      g.drawString(value, cellRectWidth - stringWidth - fiveInset, fontHeight);
      break;

    // left justified columns
    case PROP_SYMBOL:
    case PROP_TIME:
    default:
      g.drawString(value, fiveInset, fontHeight);
    }
  }

  /**
   * Returns the separator index, or -1 if there is none. It tries ".", then "'" and "-" from index
   * 1 on so a leading minus is not taken, then a space. If none is found and the price is
   * fractional in Exchange format, it counts back from the end: 1 character for bases 2, 4 and 8,
   * 2 for 16, 32 and 64, and 3 for the listed higher bases. For example, "12312" in base 32 gives
   * 3, which splits it into "123" and "12". Other bases stay at -1.
   */
  private int getDecimalIndex(String inString, int displayPriceBase, boolean isFraction) {
    int index = -1;
    if (inString.length() > 0) {
      index = inString.indexOf(".");    // decimal place
      if (index < 0) {
        index = inString.indexOf("'", 1);    // tick mark like 123'45
      }
      if (index < 0) {
        index = inString.indexOf("-", 1);    // hyphen like 123-45
      }
      if (index < 0) {
        index = inString.indexOf(" ");    //space
      }
      if (index < 0) {
        // right justified
        if (isFraction) {
          if (NumberFormatUtil.getSystemFormatType() == NumberFormatUtil.PriceFormatType.Exchange) {
            switch (displayPriceBase) {
            case 2:        // 1/2
            case 4:        // 1/4
            case 8:        // 1/8
              index = inString.length() - 1;
              break;
            case 16:    // 1/16
            case 32:    // 1/32
            case 64:    // 1/64
              index = inString.length() - 2;
              break;
            case 33:
            case 34:
            case 35:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
              index = inString.length() - 3;
              break;
            }
          }
        }
      }
    }
    return (index);
  }

  /**
   * Shifts left by the column's x offset so the message starts 5 pixels from the table's left edge
   * rather than the cell's.
   */
  private void drawMessageString(Graphics g, String message, int fontHeight) {
    Composite prevComp = ((Graphics2D) g).getComposite();
    int x = getColumnX(column);
    g.translate(-x, 0);
    g.drawString(message, 5, fontHeight);
    ((Graphics2D) g).setComposite(prevComp);
  }

  /**
   * get the x coordinate of the given column
   */
  private int getColumnX(int column) {
    // Adds up the widths of all view columns to the left of the given one.
    int x = 0;
    TableColumnModel cm = table.getColumnModel();
    for (int i = 0; i < column; i++) {
      x += cm.getColumn(i).getWidth();
    }
    return (x);
  }

  /**
   * String representation for the current cell
   *
   * @return String
   */
  @Override
  public String toString() {
    // Returns null for message rows or before any cell is recorded; otherwise returns the cell
    // text.
    String retString;
    if (rowData != null && !rowData.isMessageRow()) {
      retString = value;
    }
    else {
      retString = null;
    }
    return (retString);
  }
}
