/*
 * Wraps an LMEMetalsBar so that each metal the user picks opens the LME lookup for that metal, as
 * long as the feature is supported.
 */
package com.rentazo.fa.view.oe.futures;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.lme.LMEMetalsUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class LMEMetalsTicketBar
{
	private LMEMetalsBar metalsToolBar = new LMEMetalsBar();

	public LMEMetalsTicketBar()
	{
		this.metalsToolBar.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (LMEMetalsUtil.isFeatureSupported())
				{
					LMEMetalsLookupAction action = new LMEMetalsLookupAction(
							LMEMetalsTicketBar.this.metalsToolBar.getSelectedMetal());

					// The bar's event is passed on unchanged, so the action finds the ticket by
					// walking up from the bar through its parents.
					action.actionPerformed(e);
				}
			}
		});
	}

	public void setSelectedMetal(SymbolData sd)
	{
		this.metalsToolBar.setSelectedMetal(sd);
	}

	public void dispose()
	{
		this.metalsToolBar.dispose();
	}

	public LMEMetalsBar getMetalsButtonBar()
	{
		return this.metalsToolBar;
	}

}
