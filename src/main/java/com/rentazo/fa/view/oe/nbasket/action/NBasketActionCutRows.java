/*
 * Cuts rows from the resolved basket view; every constructor sets the name "Cut Rows" and no icon.
 */
package com.rentazo.fa.view.oe.nbasket.action;

import com.rentazo.fa.view.oe.nbasket.NBasketFrame;
import com.rentazo.fa.view.oe.nbasket.NBasketView;

import java.awt.event.ActionEvent;

public class NBasketActionCutRows extends NBasketAction
{
	public NBasketActionCutRows()
	{
		init();
	}

	public NBasketActionCutRows(NBasketView basketView)
	{
		super(basketView);
		init();
	}

	public NBasketActionCutRows(NBasketFrame basketFrame)
	{
		super(basketFrame);
		init();
	}

	/**
	 * Shared by all three constructors, so even the no-argument one gets the name.
	 */
	private void init()
	{
		this.putValue(NAME, "Cut Rows");
		return;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		super.actionPerformed(e);
	}

	@Override
	protected void doAction()
	{
		if ( this.basketView != null )
		{
			this.basketView.doActionCutRows();
		}
	}
}
