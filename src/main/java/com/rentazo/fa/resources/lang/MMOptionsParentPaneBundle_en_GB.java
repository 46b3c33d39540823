/*
 * Replaces only MMOPP_Color with Colour; every other MMOPP_ key resolves from the base bundle.
 */
package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

public class MMOptionsParentPaneBundle_en_GB extends ListResourceBundle
{
	public Object[][] getContents() { return contents; }

	private Object[][] contents =
	  {
		  { "MMOPP_Color",						"Colour" },
	  };
}
