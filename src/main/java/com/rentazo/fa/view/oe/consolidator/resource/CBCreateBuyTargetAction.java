/*
 * Preset create-target action that opens the dialog with the BUY trade type under the CBBuy name.
 */
package com.rentazo.fa.view.oe.consolidator.resource;

import com.rentazo.fa.view.oe.consolidator.actions.TargetTradeType;

/**
 * Action that creates a Buy target.
 */

public class CBCreateBuyTargetAction extends CBCreateTargetAction {

	public CBCreateBuyTargetAction() {
		super(TargetTradeType.BUY);
		putValue(NAME, "CBBuy");
	}
}
