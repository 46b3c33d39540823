/*
 * Supplies the English display text for the spread matrix view as a list resource bundle. Each
 * public constant is a lookup key, and contents pairs it with the text that
 * ResourceBundle.getString returns for it.
 */
package com.rentazo.fa.view.future.spreads.resources;

import java.util.ListResourceBundle;

public class SpreadMatrixBundle extends ListResourceBundle {
	
	/**
	 * Callers look text up by these key values, so each key needs a row in contents or
	 * ResourceBundle.getString throws MissingResourceException for it.
	 */
	public static final String NO_DEPTH                = "nodepth";
	public static final String LOADING                 = "loading";
	public static final String ALL_TABS                = "alltabs";
	public static final String ONLY_NEW_TABS           = "newtabs";
	public static final String PREFS_TITLE             = "prefstitle";
	public static final String DISP_LAST_ROW           = "displastrow";
	public static final String DISP_ROW_HEADERS        = "disprowheaders";
	public static final String DISP_UPPER_CONTRACT     = "dispuppercontract";
	public static final String PRICING                 = "pricing";
	public static final String EXCHANGE                = "exchange";
	public static final String ENABLE_CYCLE            = "enablecycle";
	public static final String MAX_NUMBER_OF_CONTRACTS = "maxnumcontracts";
	
	@Override
    protected Object[][] getContents() {
		return contents;
	}	  
	
	private Object[][] contents = {
		{NO_DEPTH, "No Depth"},
		{LOADING, "Loading..."},
		{ALL_TABS, "all tabs"},
		{ONLY_NEW_TABS, "only new tabs"},
		{PREFS_TITLE, "Spread Matrix Preferences"},
		{DISP_LAST_ROW, "Display Last Prices"},
		{DISP_ROW_HEADERS, "Display Row Headers"},
		{DISP_UPPER_CONTRACT, "Display Contract prices Above Spreads (Bid/Ask/Last)"},
		{PRICING, "Pricing"},
		{EXCHANGE, "Exchange"},
		{ENABLE_CYCLE, "Enable Symbol Cycling"},
		{MAX_NUMBER_OF_CONTRACTS, "Maximum Number of Contracts to Subscribe"}
	};
}
