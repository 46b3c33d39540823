/*
 * Paints a cross of two diagonal lines for a JXButton, optionally over a round or rectangular
 * background. The style inherited from AbstractAreaPainter selects the path. NONE draws only the
 * cross, while BOTH, FILLED and OUTLINE first fill or outline the ellipse or rectangle chosen by
 * defaultShape and then draw the cross on top. Foreground and background paints map onto the base
 * class's border and fill paints. The ends of the cross are placed on an ellipse inside the
 * painter's area and then pulled inward by crossInsets.
 */
package com.rentazo.fa.view.oe.acct;

import com.rentazo.fa.view.common.ui.GraphicUtil;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import org.jdesktop.swingx.JXButton;
import org.jdesktop.swingx.painter.AbstractAreaPainter;
import org.jdesktop.swingx.painter.effects.AreaEffect;
import org.jdesktop.swingx.util.PaintUtils;

public class CrossPainter extends AbstractAreaPainter<JXButton> {
   /**
    * Line width for the lines used to paint cross.
    */
   private float lineWidth = 2f;
   /**
    * An extra inward offset for each end of the cross, separate from the painter's own insets,
    * which bound the area.
    */
   private Insets crossInsets = new Insets(0, 0, 0, 0);
   /**
    * True selects an ellipse background, false a rectangle.
    */
   private boolean defaultShape = true;

   public CrossPainter() {
      this(true);
   }

   public CrossPainter(final boolean defaultShape) {
      this.defaultShape = defaultShape;
   }

   public void setCrossInset(final Insets insets) {
      crossInsets = insets;
      // Marks the painter dirty so a cached rendering is not reused with the old geometry.
      setDirty(true);
   }

   public void setLineWidth(final float lineWidth) {
      this.lineWidth = lineWidth;
      setDirty(true);
   }

   public void setForegroundPaint(final Paint fgPaint) {
      // The cross lines are drawn with the border paint.
      setBorderPaint(fgPaint);
   }

   public void setBackgroundPaint(final Paint bgPaint) {
      // The background shape is painted with the fill paint.
      setFillPaint(bgPaint);
   }

   @Override
   protected Shape provideShape(final Graphics2D g, final JXButton comp, final int width, final int height) {
      Shape shape = null;

      switch (getStyle()) {
         case BOTH:
         case FILLED:
         case OUTLINE:
            shape = defaultShape ? getRoundShape(width, height) : getRectangleShape(width, height);
            break;
         case NONE:
            shape = getCrossShape(width, height);
            break;
         default:
            break;
      }

      return shape;
   }

   @Override
   protected void doPaint(final Graphics2D g, final JXButton object, final int width, final int height) {
      GraphicUtil.installAntiAliasing(g);
      final Shape crossShape = getCrossShape(width, height);

      switch (getStyle()) {
         case BOTH:
         case FILLED:
         case OUTLINE:
            final Shape shape = defaultShape ? getRoundShape(width, height) : getRectangleShape(width, height);
            // OUTLINE only strokes the background shape; BOTH and FILLED fill it.
            drawBackground(g, shape, width, height, getStyle() != Style.OUTLINE);
            drawForeground(g, crossShape, width, height);
            break;
         case NONE:
            drawForeground(g, crossShape, width, height);
            GraphicUtil.mergeClip(g, crossShape);
            break;
         default:
            break;
      }
   }

   /**
    * Draws lines forming cross shape, applying the area effects if the
    * style is NONE.
    */
   private void drawForeground(final Graphics2D g, final Shape shape, final int width, final int height) {
      GraphicUtil.installAntiAliasing(g);
      // The stroke uses the float lineWidth, while the geometry methods subtract only its integer
      // part.
      g.setStroke(new BasicStroke(lineWidth));
      Paint p = getBorderPaint();
      // When stretched, a gradient paint is resized to the painter's width and height.
      if (isPaintStretched())
         p = PaintUtils.resizeGradient(p, width, height);

      g.setPaint(p);
      g.draw(shape);

      // Area effects apply to the cross only in NONE style; in the other styles drawBackground
      // applies them to the background shape instead.
      if (getStyle().equals(Style.NONE) && getAreaEffects() != null)
         for (final AreaEffect ef : getAreaEffects())
            ef.apply(g, shape, width, height);
   }

   /**
    * Draws the background shape that will be behind cross lines.
    */
   private void drawBackground(final Graphics2D g, final Shape shape, final int width, final int height, final boolean filled) {
      GraphicUtil.installAntiAliasing(g);

      Paint p = getFillPaint();
      if (isPaintStretched())
         p = PaintUtils.resizeGradient(p, width, height);

      g.setPaint(p);
      if (filled)
         g.fill(shape);
      else
         g.draw(shape);

      if (getAreaEffects() != null)
         for (final AreaEffect ef : getAreaEffects())
            ef.apply(g, shape, width, height);
   }

   /**
    * Returns lines used to draw cross
    */
   private Shape getCrossShape(final int width, final int height) {
      // Each end lies where the ray from the centre toward (endX, endY) meets an ellipse with
      // half-axes centerX and centerY. With zero insets, width and height of 14 and lineWidth 1.5,
      // totalWidth and totalHeight are 13, both centres are 6.5, and both intersection offsets
      // come to 6.5/√2, about 4.6.
      final Insets insets = getInsets();
      final int left = insets.left;
      final int top = insets.top;
      final int bottom = insets.bottom;
      final int right = insets.right;

      final int totalWidth = left + (width - right) - (int) lineWidth;
      final int totalHeight = top + (height - bottom) - (int) lineWidth;

      final int endX = left + totalWidth;
      final int endY = top + totalHeight;

      final double centerX = totalWidth / 2.0;
      final double centerY = totalHeight / 2.0;
      final double intersectionX = (centerX * centerY * endX / Math.sqrt(Math.pow(centerY * endX, 2.0) + Math.pow(centerX * endY, 2.0)));
      final double intersectionY = (centerX * centerY * endY / Math.sqrt(Math.pow(centerY * endX, 2.0) + Math.pow(centerX * endY, 2.0)));

      // crossInsets then pull the ends inward: continuing the example with insets of 2, one end
      // lands near (3.9, 3.9) and the other near (9.1, 9.1).
      final double drawX1 = centerX - intersectionX + crossInsets.left;
      final double drawY1 = centerY - intersectionY + crossInsets.top;
      final double drawX2 = centerX + intersectionX - crossInsets.right;
      final double drawY2 = centerY + intersectionY - crossInsets.bottom;

      final Path2D.Double shape = new Path2D.Double();
      final Line2D.Double lineOne = new Line2D.Double(drawX1, drawY1, drawX2, drawY2);
      // The second line swaps the y values to form the other diagonal.
      final Line2D.Double lineTwo = new Line2D.Double(drawX1, drawY2, drawX2, drawY1);

      // Passing false keeps the two lines as separate subpaths instead of joining them.
      shape.append(lineOne, false);
      shape.append(lineTwo, false);

      return shape;
   }

   private Shape getRoundShape(final int width, final int height) {
      final Insets insets = getInsets();
      final int l = insets.left;
      final int t = insets.top;
      final int b = insets.bottom;
      final int r = insets.right;
      // Both background shapes shrink by the painter insets and the integer part of lineWidth;
      // width 14 with zero insets and lineWidth 1.5 gives 13.
      final int totalWidth = width - l - r - (int) lineWidth;
      final int totalHeight = height - t - b - (int) lineWidth;

      final Ellipse2D.Double shape = new Ellipse2D.Double(l, t, totalWidth, totalHeight);
      return shape;
   }

   private Shape getRectangleShape(final int width, final int height) {
      final Insets insets = getInsets();
      final int l = insets.left;
      final int t = insets.top;
      final int b = insets.bottom;
      final int r = insets.right;
      final int totalWidth = width - l - r - (int) lineWidth;
      final int totalHeight = height - t - b - (int) lineWidth;

      final Rectangle2D.Double shape = new Rectangle2D.Double(l, t, totalWidth, totalHeight);
      return shape;
   }
}
