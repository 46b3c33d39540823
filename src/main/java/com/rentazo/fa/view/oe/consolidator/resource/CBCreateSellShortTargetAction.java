package com.rentazo.fa.view.oe.consolidator.resource;

import com.rentazo.fa.view.oe.consolidator.actions.TargetTradeType;

/**
 * Action that creates a Sell Short target.
 */

public class CBCreateSellShortTargetAction extends CBCreateTargetAction {

	public CBCreateSellShortTargetAction() {
		// Every invocation presets the dialog to SHORT.
		super(TargetTradeType.SHORT);
		putValue(NAME, "CBSellShort");
	}
}
