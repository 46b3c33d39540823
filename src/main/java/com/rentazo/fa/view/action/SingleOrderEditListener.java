package com.rentazo.fa.view.action;

import java.util.EventListener;

/**
 * Interface for listeners that are interested in any edits of a single order action
 */
public interface SingleOrderEditListener extends EventListener
{
	/**
	 * Called with the event that describes the edited single order.
	 */
	public void singleOrderChanged(OrderEditEvent event);
}
