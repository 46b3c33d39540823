/*
 * Finds a basket table, given directly or taken from the resolved basket view, stops its editing
 * and then climbs its component parents. Each NBasketView ancestor found is asked to open its
 * field selection dialog, so the dialog is reached through the table's own ancestors, not through
 * the basketView field.
 */
package com.rentazo.fa.view.oe.nbasket.action;

import com.rentazo.fa.view.oe.nbasket.NBasketFrame;
import com.rentazo.fa.view.oe.nbasket.NBasketTable;
import com.rentazo.fa.view.oe.nbasket.NBasketView;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Action that opens the select-fields dialog of the enclosing basket view.
 */
public class NBasketActionFieldsSelect extends NBasketAction
{
	/**
	 * When set, this table takes precedence over the resolved view; its constructor sets a name
	 * but no icon.
	 */
	private NBasketTable inBasketTable = null;

	public NBasketActionFieldsSelect()
	{
	}

	public NBasketActionFieldsSelect(NBasketTable basketTable)
	{
		this.inBasketTable = basketTable;

		this.putValue(NAME, "Select Fields...");
	}

	public NBasketActionFieldsSelect(NBasketView basketView)
	{
		super(basketView);

		this.putValue(NAME, "Select Fields...");
		this.putIcon( getButtonIcon("images/SVG/gfields.svg") );
	}

	public NBasketActionFieldsSelect(NBasketFrame basketFrame)
	{
		super(basketFrame);

		this.putValue(NAME, "Select Fields...");
		this.putIcon( getButtonIcon("images/SVG/gfields.svg") );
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

      	// The view's table is read only when none was given at construction.
      	if ( basketTable == null && this.basketView != null )
        {
           	basketTable = this.basketView.getBasketTable();
        }

        if ( basketTable != null )
        {
        	// Editing is stopped before any dialog opens over the table.
        	basketTable.stopEditing();

			// The loop does not stop at the first match: each NBasketView in the ancestor chain
			// opens its dialog, and none opens if the table has no such ancestor.
			for (Component comp = basketTable.getParent(); comp != null; comp = comp.getParent())
			{
			    if (comp instanceof NBasketView)
			    {
	          		NBasketView basketView = (NBasketView) comp;
	          		basketView.doSelectFieldsDialog();
		        }
			}
       	}
	}
}
