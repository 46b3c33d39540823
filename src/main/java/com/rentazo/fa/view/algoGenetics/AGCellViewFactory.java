package com.rentazo.fa.view.algoGenetics;

import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.PortView;
import org.jgraph.graph.VertexView;

/**
 * Set of factory methods for creating views for a cell.
 */
public class AGCellViewFactory extends DefaultCellViewFactory
{
	/**
	 * Changing this breaks deserializing factories serialized with the old value.
	 */
	private static final long serialVersionUID = 4393942737362265956L;

	/**
	 * Constructs a vertex view for the specified cell.
	 *
	 * @param cell the cell to create the view for
	 * @return the view for <code>cell</code>
	 */
	@Override
    public VertexView createVertexView(Object cell)
	{
		// Each call builds a new AG view in place of the jgraph default, for vertices, ports and
		// edges alike.
		return new AGVertexView(cell);
	}

	/**
	 * Constructs a port view for the specified cell.
	 *
	 * @param cell the cell to create the view for
	 * @return the view for <code>cell</code>
	 */
	@Override
    public PortView createPortView(Object cell)
	{
		return new AGPortView(cell);
	}

	/**
	 * Constructs a edge view for the specified cell.
	 *
	 * @param cell the cell to create the view for
	 * @return the view for <code>cell</code>
	 */
	@Override
    public EdgeView createEdgeView(Object cell)
	{
		return new AGEdgeView(cell);
	}
}
