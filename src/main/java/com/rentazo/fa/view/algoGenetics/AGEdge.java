package com.rentazo.fa.view.algoGenetics;

import com.rentazo.fa.data.algoGenetics.AGLinkType;

import java.awt.Color;
import java.util.Map;

import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.GraphConstants;

/**
 * Graph edge whose line colour follows its link type. The colours are shared by all edges.
 */
public class AGEdge extends DefaultEdge
{
 	private static final String EDGE_TYPE_KEY = "EdgeType";

	/**
	 * Read from preferences once, when the class loads. The setters affect only edges coloured
	 * afterwards, because the colour is copied into each edge's attributes.
	 */
	private static Color trueColor = AGPreferencesDialog.getTrueColor();
    private static Color falseColor = AGPreferencesDialog.getFalseColor();
    private static Color neutralColor = AGPreferencesDialog.getNeutralColor();

    public AGEdge(AGLinkType edgeType, boolean isCurved)
    {
		//Style: describes which shape is used to draw the line (curved or orthogonal).
    	setLineStyle(isCurved ? 13 : 11);

    	//This attribute describes which decoration is used to draw the line end.
    	GraphConstants.setLineEnd(getAttributes(), 2);

    	//This attribute holds the border line width for drawing the border of an element.
    	GraphConstants.setLineWidth(getAttributes(), 3.0F);

    	//This attribute specifies whether the user can modify an element.
    	GraphConstants.setEditable(getAttributes(), false);

    	//This attribute specified if the line-end is filled.
    	GraphConstants.setEndFill(getAttributes(), false);

    	//This attribute specifies if the line-begin is filled.
    	GraphConstants.setBeginFill(getAttributes(), false);

		//Simple routing: represents a straight line from the source point to the target point of the edge.
		GraphConstants.setRouting(getAttributes(), GraphConstants.ROUTING_SIMPLE);

		//Bendable: This attribute specifies whether an edge’s bend points can be edited by the user.
		GraphConstants.setBendable(getAttributes(), false);

		//Disconnectable: This attribute specifies whether an edge end’s can be disconnected by the user.
		GraphConstants.setDisconnectable(getAttributes(), false);

    	//Sets the edge's edgeType and lineColor in attributes based on the edgeType argument.
    	setEdgeTypeAndColor(edgeType, getAttributes());
    }

    public AGEdge()
    {
    	//Default - defaults to a neutral curved edge
    	this(AGLinkType.NEUTRAL, true);
    }

    /**
     * Writes into the given map, which need not be this edge's own attributes. The type is stored
     * before the colour.
     */
    public void setEdgeTypeAndColor(AGLinkType edgeType, Map<Object, Object> attributes)
    {
    	setEdgeType(edgeType, attributes);
    	setLineColor(edgeType, attributes);
    }

	public AGLinkType getEdgeType()
    {
    	// Null if no type is stored. Any other value stored under the key throws
    	// ClassCastException.
    	return (AGLinkType) getAttributes().get(EDGE_TYPE_KEY);
    }

	public void setEdgeType(AGLinkType edgeType, Map<Object, Object> attributes)
	{
		attributes.put (EDGE_TYPE_KEY, edgeType);
	}

	public void setLineColor(AGLinkType edgeType, Map<?,?> attributes)
	{
		// A null edgeType throws NullPointerException here. Unlisted types leave the colour
		// unchanged.
		switch (edgeType)
		{
			case TRUE	:	GraphConstants.setLineColor(attributes, trueColor);
							break;

			case FALSE	:	GraphConstants.setLineColor(attributes, falseColor);
							break;

			case NEUTRAL:	GraphConstants.setLineColor(attributes, neutralColor);
							break;

			default		:	break;
		}
	}

    public static void setFalseColor(Color falseColor)
    {
    	AGEdge.falseColor = falseColor;
   }

    public static void setNeutralColor(Color neutralColor)
    {
    	AGEdge.neutralColor = neutralColor;
    }

    public static void setTrueColor(Color trueColor)
    {
    	AGEdge.trueColor = trueColor;
    }

    public int getLineStyle()
    {
    	return GraphConstants.getLineStyle(getAttributes());
    }

    public void setLineStyle(int lineStyle)
    {
    	setLineStyle(lineStyle, getAttributes());
    }

	public void setLineStyle(int lineStyle, Map<?, ?> attributes)
	{
		GraphConstants.setLineStyle(attributes, lineStyle);
    }
}
