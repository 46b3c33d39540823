/*
 * Base renderer for pretrade table cells: subclasses turn a Strategy into text, while this class
 * paints the background itself. Unselected rows are striped with the color scheme's even and odd
 * colors, and selected rows use the look-and-feel selection colors. Because one instance renders
 * many cells, getTableCellRendererComponent records the row and selection state that the following
 * paintComponent call reads.
 */
package com.rentazo.fa.view.oe.pretrade.renderers;

import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.pretrade.DisplayFormatListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class PretradeTableCellRenderer extends DefaultTableCellRenderer implements DisplayFormatListener
{
   /**
    * Read by subclasses and passed to the Strategy cost getters to choose whether values come back
    * in basis points.
    */
   protected boolean doBasisPoints = false;
   /**
    * Shared by all renderers; it shows up to four decimals without trailing zeros, e.g. 0.123456
    * as "0.1235" and 12.5 as "12.5".
    */
   protected static final DecimalFormat formatter = new DecimalFormat("#.####");
   protected ColorScheme colorScheme;
   private int row = 0;
   private boolean isSelected = false;

   public PretradeTableCellRenderer()
   {
   }

   public void setCurrentColorScheme(ColorScheme colorScheme)
   {
      this.colorScheme = colorScheme;
   }

   public void setDoBasisPoints(boolean doBP)
   {
      doBasisPoints = doBP;
   }

   public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row,
                                                  final int column)
   {
      this.row = row;
      this.isSelected = isSelected;

      setForeground(Color.BLACK);
      return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
   }

   protected void paintComponent(final Graphics g)
   {
      // Falls back to the look-and-feel scheme when no scheme was set before the first paint.
      if (colorScheme == null)
      {
         colorScheme = LAFSettings.getColorScheme();
      }

      if (isSelected)
      {
         Color color = LAFSettings.getSelectedTextBgColor();
         g.setColor(color);
         g.fillRect(0, 0, getWidth(), getHeight()); // Background

         color = LAFSettings.getSelectedTextFgColor();
         setForeground(color);
      }
      else
      {

         if ((row % 2) == 0) // (0, 2, 4...)
         {
            Color color = colorScheme.getBackgroundColorEven();
            g.setColor(color);
            g.fillRect(0, 0, getWidth(), getHeight()); // Background
         }
         else
         {
            Color color = colorScheme.getBackgroundColorOdd();
            g.setColor(color);
            g.fillRect(0, 0, getWidth(), getHeight()); // Background

         }
         Color color = colorScheme.getForegroundColor();
         setForeground(color);
      }
      // With opacity off, the superclass paints only the text, so the background filled above is
      // kept; opacity is restored afterward.
      setOpaque(false); // See opaque property. Composite setting still works.

      super.paintComponent(g); // Foreground

      setOpaque(true);
   }

   public String toString()
   {
      return getText();
   }

}
