/*
 * Operator-type node fixed to the name "Error", adding no actions when its action mask is
 * initialized.
 */
package com.rentazo.fa.data.algoGenetics;

import java.util.EnumSet;

public class ErrorNodeData extends AGDataNode {
	public static final String NODE_NAME = "Error";
	public ErrorNodeData() {
		super(NODE_NAME, AGNodeType.OPERATOR);
	}
	@Override
	void initializeActionMask(final EnumSet<AGNodeAction> actionMask) {
	}
}
