/*
 * Supplies two dialog titles, under MACD_Title_Multi and MACD_Title_Bundled, which getContents
 * hands to ListResourceBundle for key lookup.
 */
package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

/**
 * MultiActionCreateDialogBundle provides locale-sensitive resources for the MultiActionCreateDialog
 * class.
 *
 */

public class MultiActionCreateDialogBundle extends ListResourceBundle
{

	public Object[][] getContents() { return contents; }

	private Object[][] contents = {
	  { "MACD_Title_Multi",    "Multi Order Action Setup" },
	  { "MACD_Title_Bundled",  "Bundled Order Action Setup" }, };

}
