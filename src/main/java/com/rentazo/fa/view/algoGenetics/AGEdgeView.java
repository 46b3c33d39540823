/*
 * JGraph edge view that adds no behaviour of its own and only passes the cell to EdgeView.
 */
package com.rentazo.fa.view.algoGenetics;

import org.jgraph.graph.EdgeView;

/**
 * View-representation for edges.
 **/
public class AGEdgeView extends EdgeView
{
    public AGEdgeView(Object o)
	{
		super(o);
	}
}
