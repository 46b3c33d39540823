/*
 * Provides the English menu and status-bar texts for a main popup menu. LTBP_ keys cover tool size
 * and display choices, and MMP_ keys cover window, view, about and connection-status entries.
 * getContents hands the pairs to ListResourceBundle for lookup, and the en_GB bundle overrides
 * only the two colour items.
 */
package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

public class MainMenuPopupLangBundle extends ListResourceBundle
{
	public Object[][] getContents() { return contents; }

	/**
	 * MMP_LayoutNotAvailableString has MessageFormat-style {0} and {1} slots, so formatting it
	 * with A and B gives "A" layout is not available in B Mode, followed by the switch hint. The
	 * Connected texts end in a colon and a space, so appended text follows directly. Keys such as
	 * MMP_ForegroungColor_String must keep this exact spelling, because the en_GB overrides match
	 * on it.
	 */
	private Object[][] contents =
	  {
		{ "LTBP_SizeMenu_String",				"Tool Size" },
		{ "LTBP_Large_String",					"Large" },
		{ "LTBP_Medium_String",					"Medium" },
		{ "LTBP_Small_String",					"Small" },

		{ "LTBP_DisplayMenu_String",			"Display" },
		{ "LTBP_TextAndIcon_String",			"Text and Icon" },
		{ "LTBP_TextOnly_String",				"Text Only" },
		{ "LTBP_IconOnly_String",				"Icon Only" },

		{ "LTBP_ShowTitles_String",				"Show Group Titles" },

		{ "LTBP_AppearanceThemes_String",		"Appearance/Themes" },

		{ "MMP_MinimizeAllWin_String",			"Minimize All Windows" },
		{ "MMP_ShowAllWin_String",				"Show All Windows" },

		{ "MMP_MoveAllWin_String",				"Move All Windows" },

		{ "MMP_ForegroungColor_String",			"Foreground Color ..." },
		{ "MMP_BackgrounColor_String",			"Background Color ..." },

		{ "MMP_AboutString",					"About" },
		{ "MMP_IPTestString",					"IP Addresses Test" },
		{ "MMP_VisitString",					"Visit" },
		{ "MMP_HomePageString",					"Home Page" },

		{ "MMP_ViewString",						"View" },
		{ "MMP_DockingViewString", 				"Docking View" },

		{ "MMP_FastLoadWarnString",				"This layout will remain loaded when not visible" },
		{ "MMP_FreezeLayout",					"Freeze Layout" },
		{ "MMP_HideTitles",						"Hide Headers" },
		{ "MMP_LaunchAsFloating",				"Launch New Windows Un-docked" },

		{ "MMP_DisplaySystemStatusBar",			"System Status Bar" },
		{ "MMP_LayoutNotAvailableString",   	"\"{0}\" layout is not available in {1} Mode. To use this " +
												"layout, switch the Window Style to the style it was saved in." },

		{ "MMP_Status_MD_Connected",			"Acme Market Data Server Connected to: " },
		{ "MMP_Status_MD_Disconnected",			"Acme Market Data Disconnected from Server" },
		{ "MMP_Status_OE_Connected",			"Acme Order Entry Server Connected to: " },
		{ "MMP_Status_OE_Disconnected",			"Acme Order Entry Disconnected from Server" },
		{ "MMP_Status_DAPI_Connected",			"Bloomberg Desktop API is Connected" },
		{ "MMP_Status_DAPI_Disconnected",		"Bloomberg Desktop API is Disconnected" },
		{ "MMP_Status_SAPI_Connected",			"Bloomberg Server API is Connected" },
		{ "MMP_Status_SAPI_Disconnected",		"Bloomberg Server API is Disconnected" },
	  };
}
