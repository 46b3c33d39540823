/*
 * Paints a tab-like border by filling and outlining a Shape that subclasses build in createShape,
 * and reports the insets that border needs. paintBorder clips to the given rectangle and hands off
 * to paintTab, restoring the caller's clip afterwards. paintTab treats the tab as selected
 * whenever highlightColor is non-null. A selected tab gets the selected-text background plus a
 * brightening gradient. Any other tab gets its component background plus highlight and shadow
 * overlays. The line color is stroked over the outline last. The remaining protected methods are
 * hooks with default results that subclasses can override.
 */
package net.infonode.gui.shaped.border;

import com.rentazo.fa.view.common.ui.ColorConstants;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

import net.infonode.gui.InsetsUtil;
import net.infonode.gui.colorprovider.BackgroundPainterColorProvider;
import net.infonode.gui.colorprovider.ColorProvider;
import net.infonode.gui.colorprovider.FixedColorProvider;
import net.infonode.gui.shaped.ShapedUtil;
import net.infonode.gui.shaped.panel.ShapedPanel;

public abstract class AbstractNShapedBorder extends AbstractShapedBorder {

  private static final long serialVersionUID = 1L;

  /**
   * Extra top and left pixel added to the border insets whenever a highlight color is set.
   */
  private static final Insets HIGHLIGHT_INSETS = new Insets(1, 1, 0, 0);

  private ColorProvider lineColor;
  /**
   * Every constructor chains to the four-argument one, which overwrites this value; whether the
   * final value is null decides both the selected painting path and the extra highlight insets.
   */
  private ColorProvider highlightColor = new FixedColorProvider(new Color(255, 255, 255));
  private ColorProvider middleColor;
  private ColorProvider shadowColor;

  // Fractions and colors for the NOT-selected gradients
  private static final float[] tabHighlightFractions = new float[]{0.0f, 1.0f};
  /**
   * Two-stop gradients running top to bottom. The highlight pair fades from a partly white tint to
   * none, and the shadow pair fades from none to a partly black tint. The dark variants are chosen
   * for backgrounds with low luminance.
   */
  private static final Color[] tabHighlightColors = new Color[]{ColorConstants.white40, ColorConstants.white0};
  private static final Color[] darkTabHighlightColors = new Color[]{ColorConstants.white20, ColorConstants.white0};
  private static final float[] tabShadowFractions = new float[]{0.0f, 1.0f};
  private static final Color[] tabShadowColors = new Color[]{ColorConstants.black0, ColorConstants.black20};
  private static final Color[] darkTabShadowColors = new Color[]{ColorConstants.black0, ColorConstants.black40};

  protected AbstractNShapedBorder(ColorProvider lineColor) {
    this(lineColor, FixedColorProvider.BLACK);
  }

  protected AbstractNShapedBorder(ColorProvider lineColor, ColorProvider highlightColor) {
    this(lineColor, highlightColor, BackgroundPainterColorProvider.INSTANCE, null);
  }

  protected AbstractNShapedBorder(ColorProvider lineColor, ColorProvider highlightColor, ColorProvider middleColor, ColorProvider shadowColor) {
    this.lineColor = lineColor;
    this.highlightColor = highlightColor;
    this.middleColor = middleColor;
    this.shadowColor = shadowColor;
  }

  /**
   * x and y are ignored, so the shape is always built at the origin and sized only by width and
   * height.
   */
  public Shape getShape(Component c, int x, int y, int width, int height) {
    return createShape(c, width, height);
  }

  public boolean isBorderOpaque() {
    return false;
  }

  public void paintBorder(Component comp, Graphics g, int x, int y, int width, int height) {
    Graphics2D g2 = (Graphics2D)g;

    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    // The clip is saved before narrowing it to the border rectangle and restored in finally, so
    // the caller's Graphics keeps its clip even if painting throws.
    Shape clip = g2.getClip();
    g2.clipRect(x, y, width, height);
    try {
      boolean isSelectedTab = highlightColor != null;
      paintTab(comp, g2, x, y, width, height, isSelectedTab);
    }
    finally {
      g2.setClip(clip);
    }
  }

  private void paintTab(Component comp, Graphics2D g2, final int x, final int y, final int width, final int height, boolean isSelectedTab) {
    Shape shape = getShape(comp, x, y, width, height);

    // The gradient axis is vertical, from the top edge down to the bottom edge of the shape's
    // local coordinates.
    Point2D top = new Point(0, 0);
    Point2D bottom = new Point(0, height);

    Color selectedBgColor = LAFSettings.getSelectedTextBgColor();
    Color tabBgColor = comp.getBackground();

    if (!isSelectedTab) {
      g2.setColor(tabBgColor);
      g2.fill(shape);
      paintNotSelectedTabGradient(g2, tabBgColor, shape, top, bottom);
    }
    else {
      // When this look-and-feel check is true, the selected tab is filled flat with no gradient.
      if (LookAndFeelUtil.isMorganMarketsLAF()) {
        g2.setColor(selectedBgColor);
        g2.fill(shape);
      } else {
        Color bgColor = selectedBgColor;
        g2.setColor(bgColor);
        g2.fill(shape);

        //Apply highlighting with a brighter, semi-transparent color
        Color color1 = (bgColor);
        // The bottom colour is a brightened copy of the background at alpha 80 of 255. The
        // gradient therefore goes from opaque background at the top to a partly see-through
        // lighter tone at the bottom, painted over the flat fill.
        Color color2 = getAlphaColor(getBrighterColor(bgColor), 80);

        GradientPaint gp = new GradientPaint(top, color1, bottom, color2, false);
        g2.setPaint(gp);
        g2.fill(shape);
      }
    }

    // The outline is drawn after all fills so the gradients cannot cover it; a null line color
    // paints no outline.
    if (lineColor != null) {
      g2.setColor(lineColor.getColor());
      g2.draw(shape);
    }
  }

  private void paintNotSelectedTabGradient(Graphics2D g2, Color bgColor, final Shape shape, final Point2D top, final Point2D bottom) {
    if (LookAndFeelUtil.isMorganMarketsLAF())
      return;

    Color[] highlightColors = tabHighlightColors;
    Color[] shadowColors = tabShadowColors;

    //Switch to darker colors if background is dark
    if (getLuminence(bgColor) < 100) {
      highlightColors = darkTabHighlightColors;
      shadowColors = darkTabShadowColors;
    }

    //Create overpaints for highlighting and shadowing
    LinearGradientPaint overPaintH = new LinearGradientPaint(top, bottom, tabHighlightFractions, highlightColors);
    LinearGradientPaint overPaintS = new LinearGradientPaint(top, bottom, tabShadowFractions, shadowColors);

    // The highlight is painted first and the shadow on top, and both blend over the background
    // fill already done by paintTab.
    g2.setPaint(overPaintH);
    g2.fill(shape);
    g2.setPaint(overPaintS);
    g2.fill(shape);
  }


  private static Color getAlphaColor(Color inColor, int alpha) {
    return new Color(inColor.getRed(), inColor.getGreen(), inColor.getBlue(), alpha);
    }

  private static Color getBrighterColor(Color inColor) {
    inColor = LookAndFeelUtil.blendColor(inColor, Color.WHITE, 0.8, 0.2);
    int r = inColor.getRed();
    int g = inColor.getGreen();
    int b = inColor.getBlue();
    int alpha = inColor.getAlpha();

    // Pure white is returned as is, since scaling could not change it.
    if (r == 255 && g == 255 && b == 255)
      return inColor;

    // Each channel is scaled by 1.5 and capped at 255; for example a red of 100 becomes 150, and
    // 200 becomes 300, capped to 255. Alpha is carried over unchanged.
    int r2 =  (int)(r * 1.5);
    int g2 =  (int)(g * 1.5);
    int b2 =  (int)(b * 1.5);
    return new Color(Math.min(r2, 255), Math.min(g2, 255), Math.min(b2, 255), alpha);
  }

  private static int getLuminence(Color color) {
    return ColoredButtonUtil.getLuminence2(color);
  }

  public Insets getBorderInsets(Component c) {
    Insets insets = getShapedBorderInsets(c);
    insets = ShapedUtil.transformInsets(c, insets);

    // Subclass insets are first adjusted by ShapedUtil for the component. The (1,1,0,0) highlight
    // insets are added only when a highlight color exists. With the default hooks the result is
    // 0,0,0,0 or 1,1,0,0.
    return highlightColor != null ? InsetsUtil.add(getShapedBorderHighlightInsets(c), insets) : insets;
  }

  protected Insets getShapedBorderInsets(Component c) {
    return new Insets(0, 0, 0, 0);
  }

  protected Insets getShapedBorderHighlightInsets(Component c) {
    return HIGHLIGHT_INSETS;
  }

  protected Shape createShape(Component c, int width, int height) {
    return new GeneralPath();
  }

  protected boolean lineIsDrawn(int index, Polygon polygon) {
    return true;
  }

  protected boolean isHighlightable(int deltaX, int deltaY) {
    // Only edges whose x change exceeds their y change count as highlightable.
    return deltaX > deltaY;
  }

  protected boolean isPointsClockwise(Component c) {
    if (c instanceof ShapedPanel) {
      // Returns false when exactly one of the two flips is set, since a single mirror reverses the
      // point order; two flips cancel out.
      return !(((ShapedPanel)c).isHorizontalFlip() ^ ((ShapedPanel)c).isVerticalFlip());
    }

    return true;
  }

  protected int getHighlightOffsetX(int deltaX, int deltaY) {
    // Picks a one-pixel nudge from the edge direction. For example deltaX=1, deltaY=0 gives an x
    // offset of 0 and a y offset of 1, while deltaX=0, deltaY=1 gives an x offset of -1 and a y
    // offset of 0.
    return deltaY - deltaX > 0 ? (deltaX + deltaY > 0 ? -1 : 0) : (deltaX + deltaY > 0 ? 0 : 1);
  }

  protected int getHighlightOffsetY(int deltaX, int deltaY) {
    return deltaY - deltaX > 0 ? (deltaX + deltaY > 0 ? 0 : -1) : (deltaX + deltaY > 0 ? 1 : 0);
  }
}
