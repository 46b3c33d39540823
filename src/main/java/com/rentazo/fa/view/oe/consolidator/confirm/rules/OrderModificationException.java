/*
 * Checked exception for a rejected order modification; it keeps the OrderAction involved, which
 * may be null, alongside the message.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.rules;

import com.rentazo.fa.data.plugin.action.OrderAction;

public class OrderModificationException extends Exception {

	private OrderAction action;

	/**
	 * @param action
	 * @param message
	 */
	public OrderModificationException(OrderAction action, String message) {
		super(message);
		this.action = action;
	}

	/**
	 * @return Returns the action.
	 */
	public OrderAction getAction() {
		return action;
	}

}
