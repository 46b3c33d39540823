/*
 * Draws a small filled arrow, square or double arrow as a Swing icon, for a SwingConstants
 * direction or EMPTY. A constructor fixes the point sizes and calls init. init picks the shape
 * from the direction, stores its vertices in xPoints and yPoints, and sets length and the width
 * and height that getIconWidth and getIconHeight report. paintIcon shifts the vertices to the
 * paint origin, adding a one-time centering offset if asked. It fills the polygon in the arrow
 * color or gray, and for an extreme EAST or WEST arrow adds a bar past the tip.
 */
package com.rentazo.fa.view;

import com.rentazo.util.ScaleUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.SwingConstants;

public class ArrowIcon implements Icon, SwingConstants {
    /**
     * Direction value that init turns into a zero-size shape with no vertices, so paintIcon draws
     * nothing.
     */
    public final static int EMPTY = -1;

    /**
     * Base of the arrow and depth to its tip; init swaps them into width and height by direction,
     * so a RIGHT arrow is pointHeight wide and pointWidth tall.
     */
    protected int pointWidth = ScaleUtil.deriveSize(12);
    protected int pointHeight = ScaleUtil.deriveSize(6);
    protected int direction;
    /**
     * Read only by paintIcon, and only for EAST and WEST, where it adds a bar beyond the tip.
     */
    protected boolean isExtreme;

    /**
     * When shouldCenter is set, paintIcon computes xOffset on the first paint and reuses it
     * afterwards; offsetComputed marks that it is done.
     */
    protected boolean shouldCenter = false;
    protected boolean offsetComputed = false;
    private int xOffset = 0;

    /**
     * Sized for the largest shape, the seven-point double arrow; only the first length entries are
     * painted, so unused slots are ignored.
     */
    private int[] xPoints = new int[7];
    private int[] yPoints = new int[7];
    /**
     * Vertex count passed to fillPolygon: 4 for a triangle closed back on its first point, 5 for
     * the CENTER square, 7 for the double arrows, 0 for EMPTY.
     */
    private int length = 4;
    private int width;
    private int height;
    private Color arrowColor = Color.black;

    public ArrowIcon(int direction, Color arrowColor, boolean isExtreme) {
        // init runs in the delegated constructor before the color and isExtreme are set here,
        // which works because init reads neither.
        this(direction);
        this.arrowColor = arrowColor;
        this.isExtreme = isExtreme;
    }

    public ArrowIcon(int direction, boolean isExtreme) {
        this(direction);
        this.isExtreme = isExtreme;
    }

    public ArrowIcon(int direction, boolean isExtreme, boolean shouldCenter) {
        this(direction);
        this.isExtreme = isExtreme;
        this.shouldCenter = shouldCenter;
    }

    public ArrowIcon(int direction, Color arrowColor) {
        this(direction, arrowColor, false);
    }

    public ArrowIcon(int direction, Color arrowColor, int pointWidth, int pointHeight) {
        // The sizes must be assigned before init, since init reads them through getPointWidth and
        // getPointHeight to build the vertices.
        this.pointWidth = pointWidth;
        this.pointHeight = pointHeight;
        this.arrowColor = arrowColor;
        isExtreme = false;
        init(direction);
    }

    public ArrowIcon(int direction) {
        init(direction);
    }

    private void init(int direction) {
        this.direction = direction;

        // With pointWidth 12 and pointHeight 6, RIGHT gives a 6 by 12 icon with vertices (0,0),
        // (0,12), (6,6) and back to (0,0).
        switch (direction) {
            case ArrowIcon.EMPTY:
                length = 0;
                width = 0;
                height = 0;
                xPoints[0] = 0;
                yPoints[0] = 0;
                xPoints[1] = 0;
                yPoints[1] = 0;
                xPoints[2] = 0;
                yPoints[2] = 0;
                xPoints[3] = 0;
                yPoints[3] = 0;

                break;
            case RIGHT:
                width = getPointHeight();
                height = getPointWidth();
                xPoints[0] = 0;
                yPoints[0] = 0;
                xPoints[1] = 0;
                yPoints[1] = height;
                xPoints[2] = width;
                yPoints[2] = height / 2;
                xPoints[3] = 0;
                yPoints[3] = 0;
                break;

            case LEFT:
                width = getPointHeight();
                height = getPointWidth();
                xPoints[0] = width;
                yPoints[0] = 0;
                xPoints[1] = width;
                yPoints[1] = height;
                xPoints[2] = 0;
                yPoints[2] = height / 2;
                xPoints[3] = width;
                yPoints[3] = 0;
                break;

            case SOUTH:
                width = getPointWidth();
                height = getPointHeight();
                xPoints[0] = 0;
                yPoints[0] = 0;
                xPoints[1] = width;
                yPoints[1] = 0;
                xPoints[2] = width / 2;
                yPoints[2] = height;
                xPoints[3] = 0;
                yPoints[3] = 0;
                break;

            case CENTER:
                width = getPointWidth();
                height = getPointWidth();
                length = 5;
                xPoints[0] = 0;
                yPoints[0] = 0;
                xPoints[1] = 0;
                yPoints[1] = height;
                xPoints[2] = width;
                yPoints[2] = height;
                xPoints[3] = width;
                yPoints[3] = 0;
                xPoints[4] = 0;
                yPoints[4] = 0;
                break;

            // Two left-pointing triangles in one seven-point outline: with pointWidth 12 and
            // pointHeight 6 the icon is 12 by 12 and the outline runs (12,0), (12,12), (6,6),
            // (6,12), (0,6), (6,0), (6,6).
            case WEST:
                width = getPointHeight() * 2;
                height = getPointWidth();
                length = 7;
                xPoints[0] = width;
                yPoints[0] = 0;
                xPoints[1] = width;
                yPoints[1] = height;
                xPoints[2] = width / 2;
                yPoints[2] = height / 2;
                xPoints[3] = width / 2;
                yPoints[3] = height;
                xPoints[4] = 0;
                yPoints[4] = height / 2;
                xPoints[5] = width / 2;
                yPoints[5] = 0;
                xPoints[6] = width / 2;
                yPoints[6] = height / 2;
                break;

            case EAST:
                width = getPointHeight() * 2;
                height = getPointWidth();
                length = 7;
                xPoints[0] = 0;
                yPoints[0] = 0;
                xPoints[1] = 0;
                yPoints[1] = height;
                xPoints[2] = width / 2;
                yPoints[2] = height / 2;
                xPoints[3] = width / 2;
                yPoints[3] = height;
                xPoints[4] = width;
                yPoints[4] = height / 2;
                xPoints[5] = width / 2;
                yPoints[5] = 0;
                xPoints[6] = width / 2;
                yPoints[6] = height / 2;
                break;

            // Any direction not matched above, such as NORTH, gets a triangle pointing up with its
            // tip at the top centre.
            default:
                width = getPointWidth();
                height = getPointHeight();
                xPoints[0] = 0;
                yPoints[0] = height;
                xPoints[1] = width;
                yPoints[1] = height;
                xPoints[2] = width / 2;
                yPoints[2] = 0;
                xPoints[3] = 0;
                yPoints[3] = height;
                break;
        }
    }

    /**
     * init reads the sizes through these accessors rather than the fields, so a subclass override
     * changes the computed shape.
     */
    protected int getPointWidth() {
        return pointWidth;
    }

    protected int getPointHeight() {
        return pointHeight;
    }

    public int getIconHeight() {
        return height;
    }

    public int getIconWidth() {
        return width;
    }

    public Color getArrowColor() {
        return arrowColor;
    }

    public void setArrowColor(Color col) {
        this.arrowColor = col;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Centres a pointWidth-wide shape in the clip: with clip width 100, pointWidth 12 and x 10
        // the offset is (88 / 2) - 10 = 34, so vertices start at x 44.
        if (shouldCenter && !offsetComputed) {
            xOffset = ((g.getClipBounds().width - getPointWidth()) / 2) - x;
            offsetComputed = true;
        }
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Bounds of the shifted vertices, seeded at opposite extremes so the first vertex sets all
        // four; the extra bars below use them.
        int rightX = Integer.MIN_VALUE;
        int leftX = Integer.MAX_VALUE;
        int topY = Integer.MAX_VALUE;
        int bottomY = Integer.MIN_VALUE;
        if (length > 0) {
            int[] adjustedXPoints = new int[length];
            int[] adjustedYPoints = new int[length];
            for (int i = 0; i < length; i++) {
                adjustedXPoints[i] = xPoints[i] + x + xOffset;
                adjustedYPoints[i] = yPoints[i] + y;
                if (adjustedXPoints[i] > rightX) {
                    rightX = adjustedXPoints[i];
                }
                if (adjustedXPoints[i] < leftX) {
                    leftX = adjustedXPoints[i];
                }
                if (adjustedYPoints[i] < topY) {
                    topY = adjustedYPoints[i];
                }
                if (adjustedYPoints[i] > bottomY) {
                    bottomY = adjustedYPoints[i];
                }
            }

            // A null component counts as enabled; a disabled one paints gray without changing the
            // stored color.
            if (c == null || c.isEnabled()) {
                g.setColor(arrowColor);
            } else {
                g.setColor(Color.gray);
            }
            g.fillPolygon(adjustedXPoints, adjustedYPoints, length);

            // The two one-pixel bars sit two and three pixels past the tip and span the shape's
            // full height, outside the width getIconWidth reports.
            if (isExtreme) {
                switch (direction) {
                    case EAST:
                        g.drawLine(rightX + 2, topY, rightX + 2, bottomY);
                        g.drawLine(rightX + 3, topY, rightX + 3, bottomY);
                        break;

                    case WEST:
                        g.drawLine(leftX - 2, topY, leftX - 2, bottomY);
                        g.drawLine(leftX - 3, topY, leftX - 3, bottomY);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
