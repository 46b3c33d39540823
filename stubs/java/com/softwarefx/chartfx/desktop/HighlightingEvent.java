/*
 * Stand-in for com.softwarefx.chartfx.desktop.HighlightingEvent (part of a commercial chart
 * renderer, not rebuilt here), written for this project from its callers. It keeps what the
 * callers set and draws no chart.
 */
package com.softwarefx.chartfx.desktop;

import java.awt.Point;
import java.util.EventObject;

/**
 * The chart element the mouse is over.
 */
public class HighlightingEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    private final HitType hitType;
    private final Point absoluteLocation;
    private final Point point;
    private final double value;

    public HighlightingEvent(Object source, HitType hitType, Point absoluteLocation, Point point, double value)
    {
        super(source);
        this.hitType = hitType;
        this.absoluteLocation = absoluteLocation;
        this.point = point;
        this.value = value;
    }

    public HitType getHitType()
    {
        return hitType;
    }

    public Point getAbsoluteLocation()
    {
        return new Point(absoluteLocation);
    }

    public Point getPoint()
    {
        return new Point(point);
    }

    public double getValue()
    {
        return value;
    }
}
