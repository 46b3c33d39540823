/*
 * Maps MMOCP_ keys to the labels, tooltips and icon paths of a colour options pane.
 * ListResourceBundle reads the pairs through getContents on first lookup. The en_GB bundle
 * overrides only two keys, so every other key resolves here in both locales.
 */
package com.rentazo.fa.resources.lang;

import com.rentazo.util.Util;

import java.util.ListResourceBundle;

public class MMColorOptionsPaneBundle extends ListResourceBundle
{
    /**
     * Looked up through Util once per bundle instance, at construction. The icon entries in the
     * table hold relative paths as plain strings.
     */
    String folder = Util.getImageResourceFolder();

	public Object[][] getContents() { return contents; }

	/**
	 * A key listed twice resolves to its later entry, and both MMOCP_Background entries carry the
	 * same text. MMOCP_blendToolTip holds a printf-style %s, so formatting it with 5 gives "Blend
	 * Colors from Tier 1 to Tier 5".
	 */
	private Object[][] contents =
	  {
		  { "MMOCP_Hilight",				"Highlight MM or ECN" },
		  { "MMOCP_Name",					"Name" },
		  { "MMOCP_Tiers",					"Tier Colors" },
		  { "MMOCP_Blend",					"Blend to..." },
		  { "MMOCP_Background",				"Background" },
		  { "MMOCP_Foreground",				"Foreground" },
		  { "MMOCP_DestTypeCheck",			"Colorize by Destination Type" },
		  { "MMOCP_DestTypeTitle",			"Displayed Pending Orders" },
		  { "MMOCP_FloorBroker",			"Floor Broker" },
		  { "MMOCP_UpstairsBroker",			"Upstairs Broker" },
		  { "MMOCP_Other",					"Other" },
		  { "MMOCP_HighlightFieldTitle",	"Highlight Last, High, Low, etc." },
		  { "MMOCP_Bid_Tiers",				"Bid" },
		  { "MMOCP_Ask_Tiers",				"Ask" },
		  { "MMOCP_Copy_Bid",				"Copy Bid to Ask" },
		  { "MMOCP_Copy_Ask",				"Copy Ask to Bid" },
		  { "MMOCP_blendToolTip",			"Blend Colors from Tier 1 to Tier %s" },
		  { "MMOCP_priceToSize",			"Emphasize Price darker or lighter up to Tier:" },
		  { "MMOCP_priceToSizeDarker",		"Darker" },
		  { "MMOCP_priceToSizeLighter",		"Lighter" },
		  { "MMOCP_LinkIcon",				"images/SVG/gchain.svg" },
		  { "MMOCP_UnkinkIcon",				"images/SVG/gchainbroken.svg" },
          { "MMOCP_Background",				"Background" },
          { "MMOCP_Preview",				"Preview Colors" },
	  };
}
