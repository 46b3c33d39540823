/*
 * Stand-in for com.softwarefx.chartfx.desktop.CustomGridLineCollection (part of a commercial
 * chart renderer, not rebuilt here), written for this project from its callers. It keeps what
 * the callers set and draws no chart.
 */
package com.softwarefx.chartfx.desktop;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CustomGridLineCollection implements Iterable<CustomGridLine>
{
    private final List<CustomGridLine> items = new CopyOnWriteArrayList<CustomGridLine>();

    public void add(CustomGridLine item)
    {
        items.add(item);
    }

    public void remove(CustomGridLine item)
    {
        items.remove(item);
    }

    /** Iterates over a snapshot, so the collection may be changed in the loop. */
    public Iterator<CustomGridLine> iterator()
    {
        return items.iterator();
    }
}
