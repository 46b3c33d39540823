package net.infonode.docking.theme;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.border.AbstractBorder;

/**
 * Rounds the corners of a docked view: the corners outside a rounded rectangle of the given radius
 * are painted in the gap colour, so the view looks like a rounded tile on the gap around it. The
 * insets keep the view's content inside the rounded part. A radius of 0 paints nothing and leaves
 * no insets (square tiles).
 */
public class RoundedViewBorder extends AbstractBorder {

  private static final long serialVersionUID = 1L;

  private final Color gapColor;
  private final int cornerRadius;

  public RoundedViewBorder(Color gapColor, int cornerRadius) {
    this.gapColor = gapColor;
    this.cornerRadius = Math.max(0, cornerRadius);
  }

  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
    if (cornerRadius == 0 || gapColor == null) {
      return;
    }
    Graphics2D g2 = (Graphics2D) g.create();
    try {
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      Area corners = new Area(new Rectangle(x, y, width, height));
      corners.subtract(new Area(new RoundRectangle2D.Double(x, y, width, height, cornerRadius * 2, cornerRadius * 2)));
      g2.setColor(gapColor);
      g2.fill(corners);
    }
    finally {
      g2.dispose();
    }
  }

  /**
   * The distance from each edge that a corner arc reaches in along the diagonal, r(1 - 1/sqrt 2),
   * rounded up; 2 for a radius of 6.
   */
  public Insets getBorderInsets(Component c) {
    int inset = (int) Math.ceil(cornerRadius * (1 - Math.sqrt(0.5)));
    return new Insets(inset, inset, inset, inset);
  }

  public Insets getBorderInsets(Component c, Insets insets) {
    Insets i = getBorderInsets(c);
    insets.set(i.top, i.left, i.bottom, i.right);
    return insets;
  }

  public boolean isBorderOpaque() {
    return false;
  }
}
