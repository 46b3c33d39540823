/*
 * Opens order value editing on the resolved basket view, labelled "Edit Order Values" with an edit
 * icon.
 */
package com.rentazo.fa.view.oe.nbasket.action;

import com.rentazo.fa.view.oe.nbasket.NBasketFrame;
import com.rentazo.fa.view.oe.nbasket.NBasketView;

import java.awt.event.ActionEvent;

public class NBasketActionEditOrderValues extends NBasketAction
{
	public NBasketActionEditOrderValues()
	{
	}

	public NBasketActionEditOrderValues(NBasketView basketView)
	{
		super(basketView);
		this.putValue(NAME, "Edit Order Values");
		this.putIcon( getButtonIcon("images/SVG/editmore.svg") );
	}

	public NBasketActionEditOrderValues(NBasketFrame basketFrame)
	{
		super(basketFrame);
		this.putValue(NAME, "Edit Order Values");
		this.putIcon( getButtonIcon("images/SVG/editmore.svg") );
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		super.actionPerformed(e);
	}

	@Override
	protected void doAction()
	{
		// Nothing happens when neither the constructor nor the frame gave a view.
		if ( this.basketView != null )
		{
			this.basketView.doActionEditOrderValues();
		}
	}
}
