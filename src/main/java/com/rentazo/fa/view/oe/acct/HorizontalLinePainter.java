/*
 * Draws one horizontal line at the top, centre or bottom of the painted area, using the fill paint
 * and a stroke of lineWidth. The line runs across the full width or a fixed width.
 */
package com.rentazo.fa.view.oe.acct;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;

import org.jdesktop.swingx.painter.AbstractAreaPainter;

public class HorizontalLinePainter extends AbstractAreaPainter<Object> {
   /**
    * Kept in this field, which both provideShape and doPaint read.
    */
   private VerticalAlignment va = VerticalAlignment.BOTTOM;
   private float lineWidth = 1;
   /**
    * Any negative value means the full painted width is used.
    */
   private int fixedWidth = -1;
   private Stroke stroke = new BasicStroke(lineWidth);

   @Override
   public void setVerticalAlignment(final VerticalAlignment va) {
      this.va = va;
   }

   public void setLineWidth(final float lineWidth) {
      this.lineWidth = lineWidth;
      // The stroke is rebuilt here so that it matches lineWidth.
      this.stroke = new BasicStroke(lineWidth);
   }

   @Override
   protected Shape provideShape(final Graphics2D g, final Object comp, final int width, final int height) {
      final int widthActual = fixedWidth < 0 ? width : fixedWidth;
      switch (va) {
         case TOP:
            return new Line2D.Double(0, lineWidth, widthActual, lineWidth);
         case CENTER:
            return new Line2D.Double(0, height / 2 - lineWidth, widthActual, height / 2 - lineWidth);
         default:
            // Every alignment other than TOP or CENTER, BOTTOM included, lands here.
            return new Line2D.Double(0, height, widthActual, height);
      }
   }

   @Override
   protected void doPaint(final Graphics2D g, final Object object, final int width, final int height) {
      final int widthActual = fixedWidth < 0 ? width : fixedWidth;

      g.setPaint(getFillPaint());
      g.setStroke(stroke);
      switch (va) {
         case TOP:
            g.drawLine(0, 1, widthActual, 1);
            break;
         case CENTER:
            // Integer arithmetic: a height of 11 and lineWidth 1.5 give y = 5 - 1 = 4.
            g.drawLine(0, (height / 2) - (int) lineWidth, widthActual, (height / 2) - (int) lineWidth);
            break;
         case BOTTOM:
            // Drawn one pixel above the bottom edge so the line stays inside the area.
            g.drawLine(0, height - 1, widthActual, height - 1);
            break;
         default:
            break;
      }
   }

   public void setFixedWidth(final int fixedWidth) {
      this.fixedWidth = fixedWidth;
   }
}
