/*
 * Fills a table of texts for the older symbol lookup window: titles, search-by and match choices,
 * symbol types, exchange choices, icon buttons, saved-layout keys and table column headers. The
 * getter and setter share one static table across every instance of this class. loadObjects puts
 * each key and its text into that table through the inherited loadObject. The icon buttons take
 * two steps: a key such as SLF_PrevPage yields a text, and that text with "Image" or "Tooltip"
 * added is itself a key loaded further down.
 */
package com.rentazo.fa.resources;

import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Texts of the older symbol lookup window (com.rentazo.fa.view.symbollookup.old): its frame and
 * dialog titles, search controls, table columns, layout keys and icon buttons.
 */
public class SymbolLookupBundleOld extends ClassResourceBundle {

    // The icon buttons are read through their text: "<text>Image" and "<text>Tooltip".
    private static final String MAKE_DEFAULT = "MakeDefault";
    /**
     * Each of these four constants is used twice in loadObjects, once as a value and once as the
     * start of its image and tooltip keys, so the two uses stay spelled alike.
     */
    private static final String CLEAR_DEFAULT = "ClearDefault";
    private static final String PREV_PAGE = "PrevPage";
    private static final String NEXT_PAGE = "NextPage";

    /**
     * Static, so there is one table per class rather than per instance. Each bundle class declares
     * its own, which keeps apart keys that look alike across bundles.
     */
    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        // Assigns through the class name because the field is static: whichever instance calls
        // this replaces the table for all of them.
        SymbolLookupBundleOld.objectTable = objectTable;
    }

    @Override
    protected void loadObjects() {
        // The dialog and frame titles are separate keys with the same text, so either can be
        // changed alone.
        loadObject("SLD_Title", "Symbol Lookup");
        loadObject("SLF_Title", "Symbol Lookup");
        // The saved defaults of the view; the same id the frame loads its layout from.
        loadObject("SLF_Layout_Name", "SYMBOL_LOOKUPv2");

        loadObject("SLF_SearchBy", "Search By");
        loadObject("SLF_SymbolType", "Symbol Type");
        loadObject("SLF_Exchange", "Exchange");
        loadObject("SLF_Search", "Search");
        loadObject("SLF_Clear", "Clear");
        loadObject("SLF_InvalidResults", "Symbol lookup: invalid results");

        // search by
        loadObject("SLF_Description", "Description");
        loadObject("SLF_Ticker", "Ticker");
        loadObject("SLF_Bloomberg", "Bloomberg");
        loadObject("SLF_RIC", "RIC");
        loadObject("SLF_SEDOL", "SEDOL");
        loadObject("SLF_ISIN", "ISIN");
        loadObject("SLF_CUSIP", "CUSIP");
        loadObject("SLF_GLA", "GLA");

        // search match
        loadObject("SLF_BeginsWith", "Begins With");
        loadObject("SLF_EndsWith", "Ends With");
        loadObject("SLF_Contains", "Contains");

        // entitled column
        loadObject("SLF_Yes", "Yes");
        loadObject("SLF_No", "No");

        // symbol types
        loadObject("SLF_All", "All");
        loadObject("SLF_Future", "Future");
        loadObject("SLF_Equity", "Equity");
        loadObject("SLF_Index", "Index");
        loadObject("SLF_CashItem", "Cash Item");
        loadObject("SLF_FutureSpreads", "Future Spreads");
        loadObject("SLF_IntercommoditySpreads", "Intercommodity Spreads");
        loadObject("SLF_Future_Multi_Leg", "Future Multi Leg");
        loadObject("SLF_OptionSpreads", "Option Spreads");
        loadObject("SLF_LMEFuturePrompt", "LME Future Prompt");
        loadObject("SLF_LMESpreadCarry", "LME Spread Carry");

        // exchange choices ahead of the exchange names
        loadObject("SLF_Entitled", "Entitled Exchanges");
        loadObject("SLF_NonEntitled", "Non-Entitled Exchanges");
        loadObject("SLF_AllExchanges", "All Exchanges");

        // Worked example: SLF_PrevPage gives "PrevPage", and "PrevPage" + "Tooltip" is the key
        // PrevPageTooltip, whose text is "Previous Page".
        loadObject("SLF_MakeDefault", MAKE_DEFAULT);
        loadObject("SLF_ClearDefault", CLEAR_DEFAULT);
        loadObject("SLF_PrevPage", PREV_PAGE);
        loadObject("SLF_NextPage", NEXT_PAGE);
        loadObject("SLF_PageNumber", "Page Number");

        loadObject(MAKE_DEFAULT + "Image", "images/SVG/gmakedefault.svg");
        loadObject(MAKE_DEFAULT + "Tooltip", "Make All New Symbol Lookup Windows Like This One");
        loadObject(CLEAR_DEFAULT + "Image", "images/SVG/gcleardefault.svg");
        loadObject(CLEAR_DEFAULT + "Tooltip", "Clear the Default Symbol Lookup Window");
        loadObject(PREV_PAGE + "Image", "images/SVG/left-arrow.svg");
        loadObject(PREV_PAGE + "Tooltip", "Previous Page");
        loadObject(NEXT_PAGE + "Image", "images/SVG/right-arrow.svg");
        loadObject(NEXT_PAGE + "Tooltip", "Next Page");

        // layout keys, each added to the layout name
        loadObject("SLFL_Exchange", "Exchange");
        // These values become part of stored setting names. Changing one points the window at a
        // different stored setting; it is not just a new label.
        loadObject("SLFL_EquityType", "EquityType");
        loadObject("SLFL_SearchBy", "SearchBy");
        loadObject("SLFL_SearchMatch", "SearchMatch");
        loadObject("SLFL_ColumnNames", "ColumnNames");
        loadObject("SLFL_ColumnSizes", "ColumnSizes");

        // table columns; the layout joins them with commas, so none holds one
        loadObject("SLTM_ExchangeColumn", "Exchange");
        loadObject("SLTM_EntitledColumn", "Entitled");
        loadObject("SLTM_CurrencyColumn", "Currency");
        loadObject("SLTM_TypeColumn", "Type");
        // The key says Company, but the header text is "Description", the same word as the
        // SLF_Description search-by choice.
        loadObject("SLTM_CompanyColumn", "Description");
        loadObject("SLTM_TickerColumn", "Ticker");
        loadObject("SLTM_BloombergColumn", "Bloomberg");
        loadObject("SLTM_RicColumn", "RIC");
        loadObject("SLTM_SedolColumn", "SEDOL");
        loadObject("SLTM_IsinColumn", "ISIN");
        loadObject("SLTM_CusipColumn", "CUSIP");
        loadObject("SLTM_GlaColumn", "GLA");
    }
}
