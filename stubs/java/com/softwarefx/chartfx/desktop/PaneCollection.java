/*
 * Part of the stand-in for a chart renderer (commercial, not rebuilt here), written for this
 * project: the type its callers reach through Chart.getPanes().
 */
package com.softwarefx.chartfx.desktop;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The panes of a chart, top to bottom.
 */
public class PaneCollection implements Iterable<Pane>
{
    private final Chart chart;
    private final List<Pane> panes = new CopyOnWriteArrayList<Pane>();

    PaneCollection(Chart chart)
    {
        this.chart = chart;
    }

    /** Adds a pane under the others; it gets its Y axis. */
    public void add(Pane pane)
    {
        pane.attach(chart);
        panes.add(pane);
    }

    public Pane get(int index)
    {
        return panes.get(index);
    }

    /** Iterates over a snapshot, so the collection may be changed in the loop. */
    public Iterator<Pane> iterator()
    {
        return panes.iterator();
    }
}
