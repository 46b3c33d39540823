/*
 * Overrides only MMOSP_ColorOrder with the British spelling; other MMOSP_ keys come from
 * MMOptionsSpinnerPaneBundle.
 */
package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

public class MMOptionsSpinnerPaneBundle_en_GB extends ListResourceBundle
{
	public Object[][] getContents() { return contents; }

	private Object[][] contents =
	  {
		  { "MMOSP_ColorOrder",				"Colour Order" },
	  };
}
