package com.rentazo.fa.view.algoGenetics;

import org.jgraph.graph.PortRenderer;

/**
 * The renderer for our ports.
 */

class AGPortRenderer extends PortRenderer
{
    /**
     * Adds nothing to PortRenderer; AGPortView shares one instance of it.
     */
    private static final long serialVersionUID = 599467677435497849L;
}
