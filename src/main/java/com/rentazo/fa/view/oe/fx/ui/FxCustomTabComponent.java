/*
 * Paints a tab label in one of two styles: the plain font and gray text, or the larger bold font
 * and selected color when setSelected(true) was called. The preferred size is always measured with
 * the selected font, so the tab keeps one size in both states. The constructor and setFont compute
 * that size the same way.
 */
package com.rentazo.fa.view.oe.fx.ui;

import com.rentazo.fa.view.oe.fx.FxTradingView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

public class FxCustomTabComponent extends JPanel
{
   JTabbedPane
                  parent;
    String
                  label;
 /**
  * The plain style; the selected* fields below hold the style used when isSelected is true.
  */
 Font      font = new Font("Verdana", Font.PLAIN, 10);
 Color   textColor = Color.darkGray;
 Color darkerColor = Color.lightGray;
 Color lighterColor = Color.white;

 Font      selectedFont = new Font("Verdana", Font.BOLD, 12);
 Color   selectedTextColor = FxTradingView.GRADIENT_DARK_COLOR;
 Color   selectedDarkerColor = FxTradingView.GRADIENT_DARK_COLOR;
 Color   selectedLighterColor = FxTradingView.GRADIENT_LIGHT_COLOR;
 private boolean        isSelected = false;

    public FxCustomTabComponent(JTabbedPane parent, String majorLabel)
   {
      this.parent = parent;
      this.label = majorLabel;

      // Width is the width of "55" plus the label plus 50 pixels, and height is 90 percent of the
      // line height, truncated. For example, 14, 40 and a line height of 15 give 104 by 13.
      int countWidth = this.getFontMetrics(selectedFont).stringWidth("55");
      int countHeight = this.getFontMetrics(selectedFont).getHeight();
      int labelWidth = this.getFontMetrics(selectedFont).stringWidth(label);

      Dimension d = this.getPreferredSize();
      d.width = countWidth + labelWidth + 50;
      d.height = (int)(0.9 * countHeight);

      this.setPreferredSize(d);
   }

    /**
     * selectedFont becomes the new font two points larger and bold. label is null when JPanel's
     * constructor sets a look-and-feel font before this class's constructor has run, so sizing is
     * skipped then.
     */
    public void setFont(Font f)
    {
       super.setFont(f);
       font = f;
       selectedFont = f.deriveFont(f.getSize() + 2.0f).deriveFont(Font.BOLD);

       if (label != null)
       {
          int countWidth = this.getFontMetrics(selectedFont).stringWidth("55");
          int countHeight = this.getFontMetrics(selectedFont).getHeight();
          int labelWidth = this.getFontMetrics(selectedFont).stringWidth(label);

          Dimension d = this.getPreferredSize();
          d.width = countWidth + labelWidth + 50;
          d.height = (int)(0.9 * countHeight);
          this.setPreferredSize(d);
       }
    }

    protected void paintComponent(Graphics g)
   {
      Graphics2D g2 = (Graphics2D) g;
      Stroke    origStroke = g2.getStroke();
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

      Paint     origPaint = g2.getPaint();
      int w =getSize().width;
      int h = getSize().height;
      int left = 5;

      Font      f = font;
      Color fColor = textColor;
      Color dark = darkerColor;
      Color light = lighterColor;


      if (isSelected)
      {

         f = selectedFont;
       fColor  = selectedTextColor;
      }

      // The selection background read here is stored for the next paint; this paint has already
      // chosen fColor.
      JTable table = new JTable();
      selectedTextColor = table.getSelectionBackground();
      GradientPaint gradient = new GradientPaint(left, 1.0f, dark, w, h, light, true);
      g2.setPaint(gradient);

      g.setColor(fColor);
      g.setFont(f);
      // The baseline is placed near the middle: a height of 13 gives 9, or 11 when selected, with
      // the text at x 12.
      h = h / 2 + 3;

      if (isSelected)
      {
         h += 2;
      }
      g.drawString(label, left + 7, h);
      // Restores the paint and stroke changed above so later painting with the shared Graphics is
      // not affected.
      g2.setPaint(origPaint);
      g2.setStroke(origStroke);

   }

    public boolean isSelected()
   {
      return isSelected;
   }

    /**
     * Only stores the flag; the new style appears on the next repaint.
     */
    public void setSelected(boolean isSelected)
   {
      this.isSelected = isSelected;
   }


}
