/*
 * Rounds off the two top corners of a component that has a LineBorder. It fills each square corner
 * with the parent's background colour and then draws a curve in the border's line colour. Nothing
 * is painted unless the component is a JComponent with a LineBorder and its parent has a
 * background. The Graphics colour and rendering hints are restored afterwards, so callers can keep
 * painting with them.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

public class LineBorderCurveEnhancer
{
    public void enhanceUpperCorners(Component comp, Graphics g)
    {
        Border border = comp instanceof JComponent ? ((JComponent) comp).getBorder()
            : null;
        Color background = comp.getParent() != null ? comp.getParent().getBackground()
            : null;
        if (border instanceof LineBorder && background != null)
        {
            // The cast to JComponent holds because a LineBorder can only be found on a JComponent;
            // the Graphics object must be a Graphics2D.
            paintCurvedCorners((JComponent) comp, (Graphics2D) g, ((LineBorder) border).getLineColor(), background);
        }
    }

    private void paintCurvedCorners(JComponent comp, Graphics2D g, Color lineColor, Color fillColor)
    {
        Color old = g.getColor();
        RenderingHints oldHint = g.getRenderingHints();

        int w = comp.getWidth();

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
        path.moveTo(0, 0);
        path.lineTo(7, 0);
        // The left corner patch is the triangle from (0,0) to (7,0), bent by a curve through
        // control point (1,1) down to (0,7). Filling it hides the square border corner.
        path.quadTo(1, 1, 0, 7);
        path.closePath();
        g.setColor(fillColor);
        g.fill(path);

        path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
        path.moveTo(7, 0);
        // Only the curve is stroked, so the border line continues smoothly into the left and top
        // edges.
        path.quadTo(1, 1, 0, 7);

        g.setColor(lineColor);
        g.draw(path);

        path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
        path.moveTo(w, 0);
        path.lineTo(w - 6, 0);
        // The right side uses slightly different sizes: the patch runs from w-6 across the top
        // down to (w,8), and the stroke ends at w-1 so it stays inside the component's width.
        path.quadTo(w - 1, 1, w, 8);
        path.closePath();
        g.setColor(fillColor);
        g.fill(path);

        path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
        path.moveTo(w - 6, 0);
        path.quadTo(w - 1, 1, w - 1, 8);

        g.setColor(lineColor);
        g.draw(path);

        g.setColor(old);
        g.setRenderingHints(oldHint);
    }
}
