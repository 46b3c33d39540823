/*
 * Preset create-target action that opens the dialog with the SELL trade type under the CBSell
 * name.
 */
package com.rentazo.fa.view.oe.consolidator.resource;

import com.rentazo.fa.view.oe.consolidator.actions.TargetTradeType;

/**
 * Action that creates a Sell target.
 */

public class CBCreateSellTargetAction extends CBCreateTargetAction {

	public CBCreateSellTargetAction() {
		super(TargetTradeType.SELL);
		putValue(NAME, "CBSell");
	}
}
