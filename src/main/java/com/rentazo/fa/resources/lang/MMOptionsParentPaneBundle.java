/*
 * Holds section titles under MMOPP_ keys, whose wording differs from the keys, as MMOPP_Options
 * reads General. The en_GB bundle replaces only MMOPP_Color.
 */
package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

public class MMOptionsParentPaneBundle extends ListResourceBundle
{
	public Object[][] getContents() { return contents; }

	private Object[][] contents =
	  {
		  { "MMOPP_Options",					"General" },
		  { "MMOPP_Color",						"Colors" },
		  { "MMOPP_Font",						"Font" },
		  { "MMOPP_Spinner",					"Orders / Spinners" },
		  { "MMOPP_IOI",						"IOI" },
		  { "MMOPP_QuickSweep",					"Quick Sweep" },		  
	  };
}
