/*
 * Copies the current basket through the resolved basket frame, labelled "Copy Basket" with its own
 * icon.
 */
package com.rentazo.fa.view.oe.nbasket.action;

import com.rentazo.fa.view.oe.nbasket.NBasketFrame;
import com.rentazo.fa.view.oe.nbasket.NBasketView;

import java.awt.event.ActionEvent;

public class NBasketActionCopyCurrent extends NBasketAction
{
	public NBasketActionCopyCurrent()
	{
	}

	public NBasketActionCopyCurrent(NBasketView basketView)
	{
		super(basketView);
		this.putValue(NAME, "Copy Basket");
		this.putIcon( getButtonIcon("images/SVG/gcopybasket.svg") );
	}

	public NBasketActionCopyCurrent(NBasketFrame basketFrame)
	{
		super(basketFrame);
		this.putValue(NAME, "Copy Basket");
		this.putIcon( getButtonIcon("images/SVG/gcopybasket.svg") );
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		super.actionPerformed(e);
	}

	@Override
	protected void doAction()
	{
		// Works on the frame; when no basket frame is found for the click, nothing is copied.
		if ( this.basketFrame != null )
		{
			this.basketFrame.doActionCopyCurrentBasket();
		}
	}
}
