/*
 * Holds three flags for overriding new-order checks: side flipping, duplicate orders and a depth
 * trading ticket marker. Each flag has its own getter and setter.
 */
package com.rentazo.fa.view.oe;

public class NewOrderVerifierOverrides
{
	/**
	 * Package-private, so code in this package can also read these flags directly.
	 */
	boolean flipSide;
	boolean duplicateOrder;
	boolean isDepthTradingTicket;

	public void setOverrideFlippingSide(boolean flipSide)
	{
		this.flipSide = flipSide;
	}

	public boolean isOverrideFlippingSide()
	{
		return this.flipSide;
	}

	public boolean isOverrideDuplicateOrder()
	{
		return this.duplicateOrder;
	}

	public void setOverrideDuplicateOrder(boolean duplicateOrder)
	{
		this.duplicateOrder = duplicateOrder;
	}

	public boolean isDepthTradingTicket()
	{
		return this.isDepthTradingTicket;
	}

	public void setDepthTradingTicket(boolean isDepthTradingTicket)
	{
		this.isDepthTradingTicket = isDepthTradingTicket;
	}
}
