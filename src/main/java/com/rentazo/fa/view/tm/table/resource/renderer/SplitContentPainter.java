/*
 * A generic area painter whose shape method returns null and whose paint method draws nothing, so
 * installing it paints nothing on its own.
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

import java.awt.Graphics2D;
import java.awt.Shape;

import org.jdesktop.swingx.painter.AbstractAreaPainter;

public class SplitContentPainter<T>
        extends
        AbstractAreaPainter<T>
{

    @Override
    protected Shape provideShape(Graphics2D g, T comp, int width, int height)
    {
        return null;
    }

    @Override
    protected void doPaint(Graphics2D g, T object, int width, int height)
    {

    }

}
