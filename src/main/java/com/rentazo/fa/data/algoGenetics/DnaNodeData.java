/*
 * Node of any given name and type whose action-mask initialization adds no actions.
 */
package com.rentazo.fa.data.algoGenetics;

import java.util.EnumSet;

public class DnaNodeData extends AGDataNode {
	public DnaNodeData() {
	}
	public DnaNodeData(final String name, final AGNodeType type) {
		super(name, type);
	}

	@Override
	void initializeActionMask(final EnumSet<AGNodeAction> actionMask) {
	}
}
