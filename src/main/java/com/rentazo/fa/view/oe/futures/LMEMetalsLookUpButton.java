/*
 * Holds one LME Lookup button that runs LMEMetalsLookupAction on click; when the feature is
 * unsupported, the button gets no action and clicks do nothing.
 */
package com.rentazo.fa.view.oe.futures;

import com.rentazo.fa.data.lme.LMEMetalsUtil;
import com.rentazo.fa.view.common.ui.NColoredButton;

import javax.swing.JButton;

public class LMEMetalsLookUpButton
{
	private NColoredButton lookUpButton = new NColoredButton("LME Lookup");

	public LMEMetalsLookUpButton()
	{
		this.lookUpButton.setName("button.LMELookup");
		if (LMEMetalsUtil.isFeatureSupported())
		{
			this.lookUpButton.addActionListener(new LMEMetalsLookupAction());
		}
	}

	public void dispose()
	{
		// Currently nothing needed here. No local/inner listeners.
	}

	public JButton getMetalsLookupButton()
	{
		return this.lookUpButton;
	}
}
