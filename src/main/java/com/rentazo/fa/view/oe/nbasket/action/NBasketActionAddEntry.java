/*
 * Adds an empty row to the resolved basket view, labelled "Add Row" with a plus icon.
 */
package com.rentazo.fa.view.oe.nbasket.action;

import com.rentazo.fa.view.oe.nbasket.NBasketFrame;
import com.rentazo.fa.view.oe.nbasket.NBasketView;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

public class NBasketActionAddEntry extends NBasketAction
{
	/**
	 * Sets no name or icon; the frame and view then come only from the event source.
	 */
	public NBasketActionAddEntry()
	{
	}

	public NBasketActionAddEntry(NBasketView basketView)
	{
		super(basketView);

		this.putValue(NAME, "Add Row");

		this.putIcon( getButtonIconSmaller("images/SVG/plus.svg") );
	}

	public NBasketActionAddEntry(NBasketFrame basketFrame)
	{
		super(basketFrame);

		this.putValue(NAME, "Add Row");
		this.putIcon( getButtonIconSmaller("images/SVG/plus.svg") );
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
			// The row is added on a later pass of the event queue, after this click's handling has
			// returned; with no view nothing happens.
			SwingUtilities.invokeLater( () ->
			{
				this.basketView.doActionAddEmptyEntry(true);
			});
		}
	}
}
