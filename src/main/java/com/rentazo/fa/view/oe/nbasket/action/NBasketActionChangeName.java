/*
 * Asks the resolved basket view to rename its current basket; only a name is set, with no icon.
 */
package com.rentazo.fa.view.oe.nbasket.action;

import com.rentazo.fa.view.oe.nbasket.NBasketFrame;
import com.rentazo.fa.view.oe.nbasket.NBasketView;

import java.awt.event.ActionEvent;

public class NBasketActionChangeName extends NBasketAction
{
	public NBasketActionChangeName()
	{
	}

	public NBasketActionChangeName(NBasketView basketView)
	{
		super(basketView);

		this.putValue(NAME, "Rename Basket");
	}

	public NBasketActionChangeName(NBasketFrame basketFrame)
	{
		super(basketFrame);

        this.putValue(NAME, "Rename Basket");
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		super.actionPerformed(e);
	}

	@Override
	protected void doAction()
	{
		// With no view resolved, from either the constructor or the frame, the click does nothing.
		if (this.basketView != null)
		{
			this.basketView.doActionChangeCurrentBasketName(true);
		}
	}

}
