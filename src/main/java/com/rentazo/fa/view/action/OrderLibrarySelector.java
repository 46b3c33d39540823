package com.rentazo.fa.view.action;

import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;

/**
 * OrderLibrarySelector knows how to return the order attributes of the order it selected to be used for the
 * Quick Replace option.
 */
public interface OrderLibrarySelector
{

	/**
	 * Returns the order attributes of the order chosen for Quick Replace.
	 * 
	 * @return User selected Order Attributes.
	 */
	public OrderAttributes getOrderLibraryAttributes();
}
