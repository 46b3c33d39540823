package com.rentazo.fa.view.common.ui;

import java.awt.Dimension;
import java.awt.Shape;
import java.awt.geom.Arc2D;

/**
 * Utility class to create various shapes.
 */
public class ShapeUtil
{
    /**
     * This function helps to define an arc around the edges of a button
     * @param bounds - the dimensions of the button
     * @param lineWidth - thickness of the arc
     * @return - the arc shape
     */
    public static Shape createArcShape(Dimension bounds, float lineWidth)
    {
        // Example: 100x30 bounds with lineWidth 2 give an ellipse box at x=-50, 198x28. The open
        // arc runs from 270° through the right side, reaching x=148.
        final double startX = -bounds.getWidth() / 2;
        final double startY = 0;
        final double endX = (bounds.getWidth() * 2) - lineWidth;
        final double endY = bounds.getHeight() - lineWidth;
        Arc2D.Double arc = new Arc2D.Double(startX, startY, endX, endY, 270, 180, Arc2D.OPEN);
        return arc;
    }


}
