/*
 * Overrides the six OCOptionsDialogBundle entries that mention colour, using British spelling. The
 * keys match the base exactly, and the copies keep the leading spaces and asterisks so the
 * footnote marks still pair up.
 */
package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

/**
 * Defines language-dependent variables for the OCOptionsDialog 
 * class for Great Britain.
 *
 */

public class OCOptionsDialogBundle_en_GB extends ListResourceBundle {
	 public Object[][] getContents() {
	    return contents;
	 }
	  
	 private Object[][] contents = {
		{ "OCOPPromptString", "  At the Money Colour" },
		{ "OCOPChoosePromptString", "Choose the 'At The Money' colour:" },
	  { "OCOPOptionTypeFieldColors", "Apply Option Type Colours to the following Fields" },
	  { "OCOPDisplayOptionTypeFlag", "Indicate Option Type in Tab using Colour Flag Icon*" },
	  { "OCOPDisplayOptionTypeColor", "Indicate Option Type in Tab using Colour Tabs*" },
	  { "OCOPCfgColorsInTheme", "      ( *Option Type Colours are configured in Themes )" },
	 };
}
