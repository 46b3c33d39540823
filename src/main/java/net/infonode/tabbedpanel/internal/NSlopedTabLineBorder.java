/*
 * Builds the outline of a tab border from two GeneralPath pieces joined into one path, relying on
 * AbstractNShapedBorder for filling, gradients and outline stroking. For LEFT or RIGHT directions
 * the pieces are a curved left side and a right side with a straight top and a curved descent. For
 * any other direction they trace the bottom, left and top edges with rounded corners. The second
 * piece always starts at the end point of the first, so the order of the two calls matters. The
 * result is optionally closed and then mirrored according to the ShapedPanel flip flags and
 * direction.
 */
package net.infonode.tabbedpanel.internal;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

import net.infonode.gui.colorprovider.ColorProvider;
import net.infonode.gui.colorprovider.UIManagerColorProvider;
import net.infonode.gui.shaped.border.AbstractNShapedBorder;
import net.infonode.gui.shaped.panel.ShapedPanel;
import net.infonode.util.Direction;

/**
 * Tab border with rounded corners. If the borders height (leftHeight and rightHeight) is not set then it defaults to 22.
 */
public class NSlopedTabLineBorder extends AbstractNShapedBorder {

  private static final long serialVersionUID = 1L;

  private boolean drawBottomLine;
  private float leftSlope;
  private float rightSlope;
  private boolean bottomLeftRounded;
  private boolean topLeftRounded;
  private boolean topRightRounded;
  private boolean bottomRightRounded;
  private int leftHeight;
  private int rightHeight;

  /**
   * Corner radius shared by every instance, used for insets and every curve; at 5, two corners
   * span 10 pixels.
   */
  private static int CORNERSIZE = 5;

  /**
   * Defaults: no left slope, full right slope, heights of 22 and no rounded corners.
   */
  public NSlopedTabLineBorder() {
    this(0.0f, 1.0f);
  }


  public NSlopedTabLineBorder(float leftSlope, float rightSlope) {
    this(leftSlope, rightSlope, 22, 22);
  }

  public NSlopedTabLineBorder(float leftSlope, float rightSlope, int leftHeight, int rightHeight) {
    this(leftSlope, rightSlope, leftHeight, rightHeight, false, false, false, false);
  }

  public NSlopedTabLineBorder(float leftSlope, float rightSlope, boolean bottomLeftRounded, boolean topLeftRounded, boolean topRightRounded, boolean bottomRightRounded) {
    this(leftSlope, rightSlope, 22, 22, bottomLeftRounded, topLeftRounded, topRightRounded, bottomRightRounded);
  }

  public NSlopedTabLineBorder(float leftSlope, float rightSlope, int leftHeight, int rightHeight, boolean bottomLeftRounded, boolean topLeftRounded, boolean topRightRounded, boolean bottomRightRounded) {
    this(UIManagerColorProvider.TABBED_PANE_DARK_SHADOW, UIManagerColorProvider.TABBED_PANE_HIGHLIGHT, false, leftSlope, rightSlope, leftHeight, rightHeight,
         bottomLeftRounded, topLeftRounded, topRightRounded, bottomRightRounded);
  }

  public NSlopedTabLineBorder(ColorProvider lineColor, ColorProvider highlightColor, boolean drawBottomLine, float leftSlope, float rightSlope,
      int leftHeight, int rightHeight, boolean bottomLeftRounded, boolean topLeftRounded, boolean topRightRounded, boolean bottomRightRounded) {
    // The two-argument super constructor supplies the background-painter middle color and a null
    // shadow color. A non-null highlightColor here makes the tab paint as selected.
    super(lineColor, highlightColor);
    this.drawBottomLine = drawBottomLine;
    this.leftHeight = leftHeight;
    this.rightHeight = rightHeight;
    this.leftSlope = leftSlope;
    this.rightSlope = rightSlope;
    this.bottomLeftRounded = bottomLeftRounded;
    this.topLeftRounded = topLeftRounded;
    this.topRightRounded = topRightRounded;
    this.bottomRightRounded = bottomRightRounded;
  }


  /**
   * Always false, overriding the base class's default of true.
   */
  protected boolean lineIsDrawn(int index, Polygon polygon) {
    return false;
  }

  protected Insets getShapedBorderInsets(Component c) {
    Direction direction = Direction.UP;
    if (c instanceof ShapedPanel) {
      direction = ((ShapedPanel)c).getDirection();
    }

    // Worked example with the default slopes 0 and 1: a LEFT or RIGHT tab gets insets 1,10,1,6,
    // any other direction gets 1,5,1,1. A slope of at most 0.5 reserves the larger corner space on
    // that side.
    if (direction == Direction.LEFT || direction == Direction.RIGHT) {
      return new Insets(1, ((leftSlope <= 0.5f) ? CORNERSIZE : 1) + CORNERSIZE, 1, ((rightSlope <= 0.5f) ? CORNERSIZE * 2 : 1) + CORNERSIZE);
    }
    else {
      return new Insets(1, ((leftSlope <= 0.5f) ? CORNERSIZE : 1), 1, ((rightSlope <= 0.5f) ? CORNERSIZE : 1));
    }
  }

  protected boolean isBottomLeftRounded(Component c) {
    return bottomLeftRounded;
  }

  private GeneralPath getLeftSide(final double x, final double y, final double width, final double height, double cornerSize, boolean rounded, boolean sloped, Direction direction) {
    // A shape taller than wide counts as vertical, and then the rounded variants are skipped.
    final boolean vertical = height > width;
    GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);

    // Starting a quarter pixel above the bottom edge keeps the curve's start just inside the
    // height.
    path.moveTo(x, y + height - 0.25);

    if (rounded && !vertical) {
      if (sloped) {
        // A sloped, rounded left side ends 20 pixels in (four corners), a non-sloped one 10 pixels
        // in. The fallback ends at 10 measured from zero, not from x.
        path.curveTo(x + (cornerSize * 2), y + height, x + cornerSize, y, x + (cornerSize * 4), y);
      }
      else {
        path.curveTo(x + cornerSize, y + height, x, y, x + (cornerSize * 2), y);
      }
    }
    else {
      path.curveTo(x + cornerSize, y + height, x, y, (cornerSize * 2), y);
    }

    return path;
  }

  private GeneralPath getRightSide(final double x, final double y, final double width, final double height, double cornerSize, boolean rounded, boolean sloped, Direction direction) {
    final boolean vertical = height > width;

    GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);

    path.moveTo(x, y);

    if (rounded && !vertical) {
      if (sloped) {

        // The straight top runs to six corners (30 pixels) short of the right edge, clamped so it
        // never runs back left of the start point. For a width of 100 it ends at 70, and the
        // curve's second control point sits at 85 before dropping to the bottom-right corner.
        double right = width - (cornerSize * 6);

        if (right < x)
          right = x;

        path.lineTo(right, y);

        path.curveTo(width - cornerSize, y, (right + (width - right) / 2), height - cornerSize, width, height);
      }
      else {
        double right = (width - (cornerSize * 2));;

        path.lineTo(right, y);
        path.curveTo(width, y, width - cornerSize, height, width, height - 1);
      }
    }
    else {
      double right = (width - (cornerSize * 2));;

      path.lineTo(right, y);
      path.curveTo(width, y, width - cornerSize, height, width, height);
    }

    return path;
  }

  private GeneralPath getTopSide(final double x, final double y, final double width, final double height, double cornerSize, boolean rounded, boolean sloped, Direction direction) {
    GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);

    // Traces the bottom edge from right to left one pixel above the height, then turns up through
    // a quarter curve. For width 80 and height 22 this is (80,21) to (5,21) to (0,16). The
    // rounded, sloped and direction arguments are not used.
    double h = height - 1;
    double w = width;

    path.moveTo(x + w, y + h);

    path.lineTo(x + cornerSize, y + h);

    path.quadTo(x, y + h, x, y + (h - cornerSize));

    return path;
  }

  private GeneralPath getBottomSide(final double x, final double y, final double width, final double height, double cornerSize, boolean rounded, boolean sloped, Direction direction) {
    GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);

    // Continues from the previous end point up the left edge to (x,5), rounds the top-left corner
    // to (5,0), then runs the top edge to the full width; for the 80 by 22 example it goes (0,16),
    // (0,5), (5,0), (80,0).
    path.moveTo(x, y);

    path.lineTo(x, cornerSize);
    path.quadTo(x, 0, cornerSize, 0);
    path.lineTo(width, 0);
    return path;
  }

  protected Shape createShape(Component c, int width, int height) {
    boolean bottomLeftRounded = isBottomLeftRounded(c);
    double leftCorner = CORNERSIZE;
    double rightCorner = CORNERSIZE;
    // Slopes are reduced to on/off here: any positive value selects the sloped curves.
    boolean leftSlope = this.leftSlope > 0;
    boolean rightSlope = this.rightSlope > 0;

    Direction direction = Direction.UP;
    if (c instanceof ShapedPanel) {
      direction = ((ShapedPanel)c).getDirection();
    }

    double h = height;
    double gpx = 0, gpy = 0;

    GeneralPath leftSide, rightSide;

    if (direction == Direction.LEFT || direction == Direction.RIGHT) {
      // The right side is started at the left side's current point so that both pieces meet
      // without a gap.
      leftSide = getLeftSide(gpx, gpy, width, h, leftCorner, bottomLeftRounded, leftSlope, direction);
      rightSide = getRightSide(leftSide.getCurrentPoint().getX(), leftSide.getCurrentPoint().getY(), width, h, rightCorner,
          bottomRightRounded, rightSlope, direction);
    }
    else {
      leftCorner = CORNERSIZE;
      rightCorner = CORNERSIZE;
      leftSide = getTopSide(gpx, gpy, width, height, leftCorner, bottomLeftRounded, leftSlope, direction);
      rightSide = getBottomSide(leftSide.getCurrentPoint().getX(), leftSide.getCurrentPoint().getY(), width, height, rightCorner,
          bottomRightRounded, rightSlope, direction);
    }

    GeneralPath p = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
    // Appending with connect set to true links each piece to the one before with a line segment,
    // giving one continuous outline instead of separate subpaths.
    p.append(leftSide, true);
    p.append(rightSide, true);

    // Without closing, the outline stays open between the last and first points, and the stroke
    // leaves that edge undrawn.
    if (drawBottomLine) {
      p.closePath();
    }

    if (c instanceof ShapedPanel) {
      // The horizontal-flip flag mirrors the shape top to bottom, then shifts it down by height
      // minus 1 to bring it back into view. The vertical-flip flag or a DOWN direction mirrors it
      // left to right and shifts it by width minus 1 and up by one pixel.
      if (((ShapedPanel)c).isHorizontalFlip()) {
        p.transform(AffineTransform.getScaleInstance(1, -1));
        p.transform(AffineTransform.getTranslateInstance(0, height - 1));
      }
      if (((ShapedPanel)c).isVerticalFlip() || direction == Direction.DOWN) {
        p.transform(AffineTransform.getScaleInstance(-1, 1));
        p.transform(AffineTransform.getTranslateInstance(width - 1, -1));
      }
    }

    return p;
  }
}
