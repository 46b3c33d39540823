/*
 * Dialog that can resize to its preferred height or width on its own, plus a static helper that
 * reads the subscribed symbol string from an order action's attributes.
 */
package com.rentazo.fa.view.action;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.action.defaultactions.BrokerAction;
import com.rentazo.fa.view.NiDialog;
import com.rentazo.fa.view.common.ui.PackHorizontally;
import com.rentazo.fa.view.common.ui.PackVertically;

import java.awt.Container;
import java.awt.Dimension;

public class PackVerticalDialog extends NiDialog implements PackVertically, PackHorizontally
{
	public PackVerticalDialog(Container parent, String title, boolean modal)
	{
		super(parent, title, modal);
	}

	/**
	 * Returns the Subscribed Symbol String for the passed action.  Can return null if unable to build
	 * the string.
	 *
	 * @param action
	 */
	public static String getSubScribeSymbolString(BrokerAction action)
	{
		// Stays null when the action or its attributes are null, or when attribute key 65335 is
		// not a SymbolData.
		String symbol = null;

		if (action != null)
		{
			OrderAttributes attributes = (OrderAttributes) action.getAttributes();

			if (attributes != null)
			{
				Object temp = attributes.get(65335);

				if (temp instanceof SymbolData)
				{
					SymbolData data = (SymbolData) temp;
					symbol = data.getSubscribedSymbolString();
				}
			}
		}

		return symbol;
	}

	// implements PackVertically
	public void packVertically()
	{
		Dimension current = getSize();
		Dimension pref = getPreferredSize();

		// Only the height follows the preferred size, and the user's width is kept.
		current.height = pref.height;

		setSize(current);
	}

	// implements PackHorizontally
	public void packHorizontally(boolean onlyIfWider)
	{
		Dimension current = getSize();
		Dimension pref = getPreferredSize();

		// With onlyIfWider true the dialog only grows: current 300 and preferred 250 keeps 300.
		// With false it becomes 250.
		if (pref.width > current.width || !onlyIfWider)
			current.width = pref.width;

		setSize(current);
	}

	public void packAndValidate()
	{
		// Layout is redone first, so getPreferredSize reflects the current contents before the
		// height is applied.
		invalidate();
		validate();
		packVertically(); // pack() also scales width
	}
}
