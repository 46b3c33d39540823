/*
 * Supplies English labels for the order action override settings panel as key/value pairs returned
 * through getContents.
 */
package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

/**
 * This class provides the English Language Resource for the order action
 * override settings.
 */
public class OrderActionCreateOverrideSettingsBundle extends ListResourceBundle
{
	/**
	 * Each inner brace group is one key/text pair, whatever its indentation. OACOS_OverrideHeld
	 * shows "Paused", and the exchange rounding label points the user to another preferences page
	 * through its text alone.
	 */
	private Object[][] contents =
	{
		{
			"OACOS_ManageTogetherLabel", "Manage Orders Together"
		},
	{
		"OACOS_ConfirmOrderLabel", "Confirm Order"
	},
	{
		"OACOS_AutoRefIDLabel", "Generate Ref. ID"
	},
	{
		"OACOS_ShowTotalsLabel", "Show Totals Only"
	},
	{
		"OACOS_OffsetLabel", "Offset:"
	},
	{
		"OACOS_OverrideSize", "Override Size"
	},
	{
		"OACOS_OverridePrice", "Override Price"
	},
	{
		"OACOS_OverrideDisplayPrice", "Override Display Price"
	},
	{
		"OACOS_OverrideSettings", "Override Preferences:"
	},
	{
		"OACOS_OverrideHeld", "Paused"
	},
	{
		"OACOS_UseExchangeRoundingLabel", "Use Exchange Rounding Quantity (General Preferences > Order Defaults)"
	}
};

/**
 * Gets the contents.
 */
public Object[][] getContents()
{
return contents;
}

}
