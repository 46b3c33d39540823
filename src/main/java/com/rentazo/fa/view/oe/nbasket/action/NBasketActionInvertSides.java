/*
 * Inverts the side of every order in the resolved basket view, labelled "Invert Order Sides" with
 * a swap icon.
 */
package com.rentazo.fa.view.oe.nbasket.action;

import com.rentazo.fa.view.oe.nbasket.NBasketFrame;
import com.rentazo.fa.view.oe.nbasket.NBasketView;

import java.awt.event.ActionEvent;

public class NBasketActionInvertSides extends NBasketAction
{
	public NBasketActionInvertSides()
	{
	}

	public NBasketActionInvertSides(NBasketView basketView)
	{
		super(basketView);
		this.putValue(NAME, "Invert Order Sides");
		this.putIcon( getButtonIcon("images/SVG/vertswap.svg") );
	}

	public NBasketActionInvertSides(NBasketFrame basketFrame)
	{
		super(basketFrame);
		this.putValue(NAME, "Invert Order Sides");
		this.putIcon( getButtonIcon("images/SVG/vertswap.svg") );
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		super.actionPerformed(e);
	}

	@Override
	protected void doAction()
	{
		// Nothing happens when no view was given at construction or found through the frame.
		if ( this.basketView != null )
		{
			this.basketView.doActionInvertAllOrderSides();
		}
	}
}
