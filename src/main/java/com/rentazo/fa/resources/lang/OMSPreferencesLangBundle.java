/*
 * Supplies default text for the OMS preferences labels as six key/value pairs; locale variants
 * such as en_GB replace single keys and fall back here for the rest.
 */
package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

/**
 * OMS Preferences Localization
 */
public class OMSPreferencesLangBundle extends ListResourceBundle
{
	private Object[][] contents =
	{
		{	"color.label", "Color"	},
		{	"alerts.label", "Alerts"	},
		{	"font.label", "Font"	},
		{	"tabs.label", "Tabs"	},
		{	"tab.settings.label", "Tab Settings"	},
		{	"show.unassigned", "Show Unassigned Orders Tab"	}
	};

	/**
	 * Gets the contents.
	 */
	public Object[][] getContents()
	{
		return contents;
	}

}
