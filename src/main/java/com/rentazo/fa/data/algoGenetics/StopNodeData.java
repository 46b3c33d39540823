/*
 * Operator node named Stop that carries no data of its own and adds no actions to its action mask.
 */
package com.rentazo.fa.data.algoGenetics;

import java.util.EnumSet;

public class StopNodeData extends AGDataNode
{
	public static final String NODE_NAME = "Stop";

	public StopNodeData()
	{
		super(NODE_NAME, AGNodeType.OPERATOR);
	}

	@Override
	void initializeActionMask(EnumSet<AGNodeAction> actionMask)
	{
	}

}
