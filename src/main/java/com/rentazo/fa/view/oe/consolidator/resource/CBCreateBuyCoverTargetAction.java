package com.rentazo.fa.view.oe.consolidator.resource;

import com.rentazo.fa.view.oe.consolidator.actions.TargetTradeType;

/**
 * Action that creates a Buy to Cover target.
 */

public class CBCreateBuyCoverTargetAction extends CBCreateTargetAction {

	public CBCreateBuyCoverTargetAction() {
		// Every invocation presets the dialog to COVER.
		super(TargetTradeType.COVER);
		putValue(NAME, "CBBuyCover");
	}
}
