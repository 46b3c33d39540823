/*
 * Paints a color-pack cell as a framed colored block on top of the normal string cell rendering.
 * The superclass paints first. Then, if the symbol is not expired, theCellObject is set and
 * ColorPackUtil returns a date, the cell is cleared to its background. It is then filled with the
 * color ColorPackUtil picks for the symbol, outlined, and passed to drawJPMMLinesIfNeeded.
 */
package com.rentazo.fa.view.qw.cell;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.colorpacks.ColorPackUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

/**
 * Paints color pack cells with a color based on date.  Drawing of date string
 * is not implemented.
 */
public class ColorPackQuoteTableCellRenderer extends StringQuoteTableCellRenderer {

  public void paintComponent(Graphics g) {
    super.paintComponent(g);

    SymbolData sd = getSymbolData();
    // A null symbol counts as not expired.
    boolean isExpired =  (sd != null) ? sd.isExpired() : false;
    if (!isExpired && (theCellObject != null)) {
      String date = ColorPackUtil.getDate(getSymbolData());
      if (date != null) {
        Insets insets = getInsets();
        int cellRectX = insets.left;
        int cellRectY = insets.top;
        int cellRectWidth = getCellWidth();
        // Width comes from getCellWidth rather than the component width, and the height stops at
        // the bottom inset.
        int cellRectHeight = getHeight() - insets.bottom;

        // repaint cell background behind the colored rectangle
        g.setColor(getBackgroundColor());
        g.fillRect(cellRectX, cellRectY, cellRectWidth, cellRectHeight);

        // paint background
        Color bgColor = ColorPackUtil.determineBackgroundColor(getSymbolData());
        g.setColor(bgColor);
        // The fill sits 2px inside the cleared area. With width 60 and height 20 from a zero
        // origin, it covers x 2 to 57 and y 2 to 17.
        g.fillRect(cellRectX + 2, cellRectY + 2, cellRectWidth - 4, cellRectHeight - 4);

        // paint rectangle around background
        Composite prev = ((Graphics2D) g).getComposite();
        ((Graphics2D) g).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.25f));
        g.setColor(colorScheme.getForegroundColor());
        // The outline is drawn at 25% opacity, 1px inside, just around the fill. The previous
        // composite is restored afterwards, so later painting uses it again.
        g.drawRect(cellRectX + 1, cellRectY + 1, cellRectWidth - 3, cellRectHeight - 3);
        ((Graphics2D) g).setComposite(prev);

        super.drawJPMMLinesIfNeeded(g, cellRectX, cellRectY, cellRectWidth, cellRectHeight);
      }
    }
  }

  public String getCellText() {
    return null;
  }
}
