/*
 * Closes the current basket of the resolved basket frame, labelled "Close Basket" with a close
 * icon.
 */
package com.rentazo.fa.view.oe.nbasket.action;

import com.rentazo.fa.view.oe.nbasket.NBasketFrame;
import com.rentazo.fa.view.oe.nbasket.NBasketView;

import java.awt.event.ActionEvent;

public class NBasketActionClose extends NBasketAction
{
	public NBasketActionClose()
	{
	}

	public NBasketActionClose(NBasketView basketView)
	{
		super(basketView);
		this.putValue(NAME, "Close Basket");
		this.putIcon( getButtonIcon("images/SVG/close.svg") );
	}

	public NBasketActionClose(NBasketFrame basketFrame)
	{
		super(basketFrame);
		this.putValue(NAME, "Close Basket");
		this.putIcon( getButtonIcon("images/SVG/close.svg") );
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		super.actionPerformed(e);
	}

	@Override
	protected void doAction()
	{
		// This action needs the frame, not the view: built from a view, the frame is found from
		// that view's root frame or the event source.
		if ( this.basketFrame != null )
		{
			this.basketFrame.removeCurrentBasket();
		}
	}
}
