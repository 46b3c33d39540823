/*
 * Restores the default fields of a basket table, either one given directly or the table of the
 * resolved basket view, stopping any cell edit first.
 */
package com.rentazo.fa.view.oe.nbasket.action;

import com.rentazo.fa.view.oe.nbasket.NBasketFrame;
import com.rentazo.fa.view.oe.nbasket.NBasketTable;
import com.rentazo.fa.view.oe.nbasket.NBasketView;

import java.awt.event.ActionEvent;

public class NBasketActionFieldsReset extends NBasketAction
{
	/**
	 * When set, this table is used and the resolved view is ignored; its constructor sets a name
	 * but no icon.
	 */
	private NBasketTable inBasketTable = null;

	public NBasketActionFieldsReset()
	{
	}

	public NBasketActionFieldsReset(NBasketTable basketTable)
	{
		this.inBasketTable = basketTable;
		this.putValue(NAME, "Restore Default Fields");
	}

	public NBasketActionFieldsReset(NBasketView basketView)
	{
		super(basketView);
		this.putValue(NAME, "Restore Default Fields");
		this.putIcon( getButtonIcon("images/SVG/gcycle.svg") );
	}

	public NBasketActionFieldsReset(NBasketFrame basketFrame)
	{
		super(basketFrame);
		this.putValue(NAME, "Restore Default Fields");
		this.putIcon( getButtonIcon("images/SVG/gcycle.svg") );
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		super.actionPerformed(e);
	}

	@Override
	protected void doAction()
	{
		NBasketTable basketTable = this.inBasketTable;

      	// The resolved view is asked for its table only when no table was given.
      	if ( this.inBasketTable == null && this.basketView != null )
        {
        	basketTable = this.basketView.getBasketTable();
        }

        if ( basketTable != null )
        {
        	// Editing is stopped first so an open cell editor is not left over the columns being
        	// reset.
        	basketTable.stopEditing();
        	basketTable.resetDefaultFields(true);
		}
	}
}
