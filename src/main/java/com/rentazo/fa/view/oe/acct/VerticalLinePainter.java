/*
 * Draws one vertical line at the left, centre or right of the painted area, using the fill paint
 * and a stroke of lineWidth. The line runs from the top down to the full height or a fixed height.
 */
package com.rentazo.fa.view.oe.acct;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;

import org.jdesktop.swingx.painter.AbstractAreaPainter;

public class VerticalLinePainter extends AbstractAreaPainter<Object> {

  /**
   * Kept in this field, which both provideShape and doPaint read.
   */
  private HorizontalAlignment ha = HorizontalAlignment.LEFT;
  private float lineWidth = 1;
  /**
   * Any negative value means the full painted height is used.
   */
  private int fixedHeight = -1;
  private Stroke stroke = new BasicStroke(this.lineWidth);

  @Override
  public void setHorizontalAlignment(final HorizontalAlignment ha) {
    this.ha = ha;
  }

  public void setLineWidth(final float lineWidth) {
    this.lineWidth = lineWidth;
    // The stroke is rebuilt here so that its width matches lineWidth.
    this.stroke = new BasicStroke(lineWidth);
  }

  @Override
  protected Shape provideShape(final Graphics2D g, final Object comp, final int width, final int height) {
    final int heightActual = this.fixedHeight < 0 ? height : this.fixedHeight;
    switch (this.ha) {
      case LEFT:
        return new Line2D.Double(0, 0, 0, heightActual);
      case CENTER:
        return new Line2D.Double(width / 2 - this.lineWidth, 0, width / 2 - this.lineWidth, heightActual);
      default:
        // Every alignment other than LEFT or CENTER, RIGHT included, lands here.
        return new Line2D.Double(width - this.lineWidth, 0, width - this.lineWidth, heightActual);
    }
  }

  @Override
  protected void doPaint(final Graphics2D g, final Object object, final int width, final int height) {
    final int heightActual = this.fixedHeight < 0 ? height : this.fixedHeight;
    g.setPaint(getFillPaint());
    g.setStroke(this.stroke);
    switch (this.ha) {
      case LEFT:
        g.drawLine(0, 0, 0, heightActual);
        break;
      case CENTER:
        // Integer arithmetic: a width of 9 and lineWidth 2 put the line at x = 4 - 2 = 2.
        g.drawLine(width / 2 - (int) this.lineWidth, 0, width / 2 - (int) this.lineWidth, heightActual);
        break;
      case RIGHT:
        // The line is shifted left by the whole line width; with lineWidth 2 on a width of 9, it
        // is drawn at x = 7.
        g.drawLine(width - (int) this.lineWidth, 0, width - (int) this.lineWidth, heightActual);
        break;
      default:
        break;
    }
  }

  public void setFixedHeight(final int fixedHeight) {
    this.fixedHeight = fixedHeight;
  }
}
