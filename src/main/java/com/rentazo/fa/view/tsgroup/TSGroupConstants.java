/*
 * The interface holds the shared constants for the group time-and-sales classes, and implementing
 * classes such as the renderer use them without qualification. Localized strings are looked up
 * once from a single resource bundle when the interface is initialised; the row and market-centre
 * codes are fixed literals. Each column has a header string and a property name. The renderer
 * switches on the property names, so they must stay compile-time constant literals. Interface
 * fields are implicitly public, static and final.
 */
package com.rentazo.fa.view.tsgroup;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

public interface TSGroupConstants {

  /**
   * Fields initialise in textual order, so this handler exists before the getString calls that
   * follow.
   */
  static final ResourceHandler stringResources = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
  static final String FRAME_TITLE = stringResources.getString("TSGroup_Frame_Title");
  static final String TITLE_PAUSED = stringResources.getString("TSGroup_Title_Paused");
  static final String PREFS_MENU_ITEM = stringResources.getString("Options_mi");
  static final String PAUSE_DEBUG = stringResources.getString("TSGroup_PauseDebug");
  static final String RESUME_DEBUG = stringResources.getString("TSGroup_ResumeDebug");
  static final String PREFS_SET_DEBUG = stringResources.getString("TSGroup_PrefsSetDebug");
  static final String NEW_HIGH_STRING = stringResources.getString("TSGroup_NewHigh");
  static final String NEW_LOW_STRING = stringResources.getString("TSGroup_NewLow");
  static final String UPDATE_SYMBOL_LIST = stringResources.getString("TSGroup_UpdateSymbolList");
  static final String NO_CHANGE = stringResources.getString("TSGroup_NoChanges");
  static final String ADDED_SYMBOLS = stringResources.getString("TSGroup_AddedSymbols");
  static final String REMOVED_SYMBOLS = stringResources.getString("TSGroup_RemovedSymbols");
  static final String SYMBOL_LIST_NAME = stringResources.getString("TSGroup_LoadSymbolList");
  static final String SYMBOL_LIST_DELETED = stringResources.getString("TSGroup_DeletedListError");
  /**
   * Fixed codes that are not translated, unlike the bundle strings above.
   */
  static final String TRADE_STRING = "T";
  static final String BID_STRING = "B";
  static final String ASK_STRING = "A";
  static final String FORMT_STRING = "T+";
  static final String ECN_STRING = "ECN";
  static final String VOLUME_STRING = "V";
  static final String EMPTY_STRING = "";
  /**
   * Market-centre codes are single lowercase chars.
   */
  static final char MKT_CENTER_AMEX = 'a';
  static final char MKT_CENTER_NYSE = 'n';
  static final char MKT_CENTER_NASD = 't';

  // column headers for table model columns
  static final String HDR_SYMBOL = stringResources.getString("TS_SymbolColumn");
  /**
   * Each header here pairs with the property constant of the same suffix below.
   */
  static final String HDR_TIME = stringResources.getString("TS_TimeColumn");
  static final String HDR_TRADE_PRICE = stringResources.getString("TS_TradePriceColumn");
  static final String HDR_TRADE_SIZE = stringResources.getString("TS_TradeSizeColumn");
  static final String HDR_TRADE_F_SIZE = stringResources.getString("TS_TradeSizeFColumn");
  static final String HDR_TYPE = stringResources.getString("TS_TypeColumn");
  static final String HDR_CENTER = stringResources.getString("TS_CenterColumn");
  static final String HDR_VALUE_PREF = stringResources.getString("TSGroup_ValuePrefCcy");
  static final String HDR_VALUE_SYMBOL = stringResources.getString("TSGroup_ValueTradeCcy");

  // property names for table model columns
  static final String PROP_SYMBOL = "symbol";
  static final String PROP_TIME = "time";
  /**
   * Also compared with equals in the renderer to pick the trade-price colour.
   */
  static final String PROP_TRADE_PRICE = "tradePrice";
  static final String PROP_TRADE_SIZE = "tradeSize";
  static final String PROP_TRADE_F_SIZE = "tradeFSize";
  static final String PROP_TYPE = "type";
  static final String PROP_CENTER = "center";
  static final String PROP_VALUE_PREF = "valuePref";
  static final String PROP_VALUE_SYMBOL = "valueSymbol";

}
