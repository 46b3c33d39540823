/*
 * Stand-in for com.softwarefx.chartfx.desktop.AxisSectionCollection (part of a commercial chart
 * renderer, not rebuilt here), written for this project from its callers. It keeps what the
 * callers set and draws no chart.
 */
package com.softwarefx.chartfx.desktop;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AxisSectionCollection implements Iterable<AxisSection>
{
    private final List<AxisSection> items = new CopyOnWriteArrayList<AxisSection>();

    public void add(AxisSection item)
    {
        items.add(item);
    }

    public void remove(AxisSection item)
    {
        items.remove(item);
    }

    /** Iterates over a snapshot, so the collection may be changed in the loop. */
    public Iterator<AxisSection> iterator()
    {
        return items.iterator();
    }

    /** Removes every section that the other collection holds (it may be this one). */
    public void removeAll(AxisSectionCollection other)
    {
        items.removeAll(new ArrayList<AxisSection>(other.items));
    }
}
