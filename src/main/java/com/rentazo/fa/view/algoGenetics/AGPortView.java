package com.rentazo.fa.view.algoGenetics;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.PortView;

/**
 * The view of our ports, which uses our port renderer.
 *
 */

public class AGPortView extends PortView
{
    private static final long serialVersionUID = 2547576570878311546L;

    /**
     * A single static renderer serves every port view instead of one per view.
     */
    private static final AGPortRenderer renderer = new AGPortRenderer();

    /**
     * Create a new port view displaying the specified port object
     *
     * @param cell object (usually a user object) representing a port
     */
    public AGPortView(Object cell)
    {
        super(cell);
    }

    /**
     * @return renderer for the port
     */

    public CellViewRenderer getRenderer()
    {
        return renderer;
    }
}
