/*
 * Provides the English labels, prompts and titles for a pane of order and spinner display options,
 * keyed with the MMOSP_ prefix. ListResourceBundle loads the pairs from getContents when a key is
 * first requested. The en_GB bundle overrides only MMOSP_ColorOrder, so every other label comes
 * from here in both locales.
 */
package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

public class MMOptionsSpinnerPaneBundle extends ListResourceBundle
{
	public Object[][] getContents() { return contents; }

	/**
	 * Keys must match the strings callers look up exactly, and a repeated key keeps only its later
	 * value. All, Available and Selected variants exist separately for accounts and for users,
	 * besides the plain MMOSP_Available and MMOSP_Selected.
	 */
	private Object[][] contents =
	  {
		  { "MMOSP_ShowOrders",				"Show Orders in Montage" },
		  { "MMOSP_ShowHidden",				"Show Hidden Account Indications" },
		  { "MMOSP_SuppressHeld",			"Do Not Display Paused Orders" },
		  { "MMOSP_SuppressStop",			"Do Not Display Stop or Stop Limit Orders" },
		  { "MMOSP_ShowSpinners",			"Show Spinners" },
		  { "MMOSP_ShowDualSpinners",		"Show Buy/Sell Spinners" },
		  { "MMOSP_AllAccounts",			"All Accounts" },
		  { "MMOSP_AvailableAccounts",		"Available Accounts" },
		  { "MMOSP_SelectedAccounts",		"Selected Accounts" },
		  { "MMOSP_AllUsers",				"All Users" },
		  { "MMOSP_AvailableUsers",			"Available Users" },
		  { "MMOSP_SelectedUsers",			"Selected Users" },
		  { "MMOSP_DisplayMMIDPrompt",		"Display ID for Orders" },
		  { "MMOSP_AccountName",			"Account Name" },
		  { "MMOSP_UserName",				"User Name" },
		  { "MMOSP_Dest",					"Destination" },
		  { "MMOSP_DisplayLeaves",			"Display Leaves Qty" },
		  { "MMOSP_Accounts",				"Accounts" },
		  { "MMOSP_ViewUsers",				"View Users" },
		  { "MMOSP_EditUsers",				"Edit Users" },
		  { "MMOSP_OptionsTitle",			"Display" },
		  { "MMOSP_Add",					"Add..." },
		  { "MMOSP_Remove",					"Remove" },
		  { "MMOSP_NewUserPrompt",			"Please enter a user name." },
		  { "MMOSP_FontSize",				"Spinners Font Size" },
		  { "MMOSP_ColorOrder",				"Order Color" },
		  { "MMOSP_AutoSelect",				"Auto Select My Newest Order" },
		  { "MMOSP_Misc",					"Miscellaneous" },
		  { "MMOSP_Available",				"Available" },
		  { "MMOSP_Selected",				"Selected" },
		};
}
