/*
 * Supplies the English menu names, menu items, time-frame suffixes and overlay tooltips for a
 * multi-chart view, keyed mostly with the MC_ prefix. ListResourceBundle loads the table from
 * getContents on first lookup. The en_GB bundle overrides only MC_ColorOptions_menu.
 */
package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

/**
 * Defines language-dependent variables for the MultiChartView class.
 * 
 */
public class MultiChartViewBundle extends ListResourceBundle {
	 public Object[][] getContents() {
	    return contents;
	 }
	  
	 /**
	  * Joining MC_LeftParenString, a number and MC_MinRightParenString gives "(5min)" for 5, while
	  * fixed periods come whole, as in "(Daily)". The two tooltip keys lack the MC_ prefix.
	  */
	 private Object[][] contents = {
		{ "MC_File_menu", "File" },
		{ "MC_Studies_menu", "Studies" },
		{ "MC_Display_menu", "Display" },
		{ "MC_Grids_menuItem", "Grids..." },
		{ "MC_Hide_Toobar_menuItem", "Hide Toolbar/Menubar" },		 
		{ "MC_Show_Toobar_menuItem", "Show Toolbar/Menubar" },
		{ "MC_Chart_menu", "Chart" },
		{ "MC_ColorOptions_menu", "Color Schemes..." },
		{ "MC_TimeFrame_menu", "Time" },
		{ "MC_TickString", "(Tick)"},
		{ "MC_DailyString", "(Daily)"},
		{ "MC_WeeklyString", "(Weekly)"},
		{ "MC_MonthlyString", "(Monthly)"},
		{ "MC_TickBarsString", "(TickBars)"},
		{ "MC_LeftParenString", "("},
		{ "MC_MinRightParenString", "min)"},
		{ "MC_TrendLine_menu", "Trend Lines" },
	 	{ "MC_List_menuItem", "List Trend Lines" },
	 	{ "MC_Remove_menuItem", "Remove Selected Trend Line" },
	 	{ "MC_RemoveAll_menuItem", "Remove All Trend Lines" },
	 	{ "MC_AdjustHigh_menuItem", "Adjust to High" },
	 	{ "MC_AdjustLow_menuItem", "Adjust to Low" },
	 	{ "MC_AdjustOpen_menuItem", "Adjust to Open" },
	 	{ "MC_AdjustClose_menuItem", "Adjust to Close" },
	 	{ "MC_AutomaticFieldLine_menuItem","Automatic Field Line..."},
	 	{ "addSymbolTooltip", "Add Symbol Overlay to the Chart"},
	 	{ "addSymbolTooltip2", "Remove Symbol Overlay from the Chart"}
	 };
}
