/*
 * Overrides only the foreground and background colour items, under keys spelled exactly as in
 * MainMenuPopupLangBundle so the override takes effect.
 */
package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

public class MainMenuPopupLangBundle_en_GB extends ListResourceBundle
{
	public Object[][] getContents() { return contents; }

	private Object[][] contents =
	  {
		{ "MMP_ForegroungColor_String",	"Foreground Colour ..." },
		{ "MMP_BackgrounColor_String",	"Background Colour ..." },
	  };
}
