/*
 * Part of the stand-in for a chart renderer (commercial, not rebuilt here), written for this
 * project: the type its callers reach through Axis.getLabels().
 */
package com.softwarefx.chartfx.desktop;

import java.util.HashMap;
import java.util.Map;

/**
 * The labels of the points of an axis.
 */
public class AxisLabels
{
    private final Map<Integer, String> labels = new HashMap<Integer, String>();

    /** The label shown under a point of the axis. */
    public void set(short index, String label)
    {
        labels.put((int) index, label);
    }
}
