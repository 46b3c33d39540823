/*
 * String keys for storing symbol and option conflict data and settings. Each constant's value is a
 * fixed text, which callers use as a lookup name.
 */
package com.rentazo.fa.view;

/**
 * Constants for symbol conflict analysis.
 */
public interface SymbolConflictConstants {
    public static final String SYMBOL_CONFLICTS_DATA = "SYMBOL_CONFLICTS_DATA";

    public static final String SYMBOL_CONFLICTS_SETTINGS = "SYMBOL_CONFLICTS_SETTINGS";
	
    public static final String OPTION_CONFLICTS_DATA = "OPTION_ROOT_CONFLICTS_DATA";

    public static final String OPTION_CONFLICTS_SETTINGS = "OPTION_ROOT_CONFLICTS_SETTINGS";
}
