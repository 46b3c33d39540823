/*
 * Stand-in for com.softwarefx.chartfx.desktop.HitTestEvent (part of a commercial chart
 * renderer, not rebuilt here), written for this project from its callers. It keeps what the
 * callers set and draws no chart.
 */
package com.softwarefx.chartfx.desktop;

import java.awt.Point;
import java.util.EventObject;

/**
 * A mouse event on the chart with what lies under the mouse.
 */
public class HitTestEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    private final HitType hitType;
    private final transient Object object;
    private final Point absoluteLocation;

    public HitTestEvent(Object source, HitType hitType, Object object, Point absoluteLocation)
    {
        super(source);
        this.hitType = hitType;
        this.object = object;
        this.absoluteLocation = absoluteLocation;
    }

    public HitType getHitType()
    {
        return hitType;
    }

    /** The chart element hit, such as a CustomGridLine. */
    public Object getObject()
    {
        return object;
    }

    public Point getAbsoluteLocation()
    {
        return new Point(absoluteLocation);
    }
}
