/*
 * Overrides only MMOCP_Tiers and MMOCP_DestTypeCheck with British spellings; all other keys come
 * from MMColorOptionsPaneBundle.
 */
package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

public class MMColorOptionsPaneBundle_en_GB extends ListResourceBundle
{
	public Object[][] getContents() { return contents; }

	private Object[][] contents =
	  {
		  { "MMOCP_Tiers",					"Tier Colours:" },
		  { "MMOCP_DestTypeCheck",			"Colourize by Destination Type" },
	  };
}
