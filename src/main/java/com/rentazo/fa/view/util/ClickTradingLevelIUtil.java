package com.rentazo.fa.view.util;

import com.rentazo.fa.clicktrading.Level;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Icon;

public class ClickTradingLevelIUtil {
	/**
	 * Written last in initDefaults; its volatile semantics make the fields assigned before it
	 * visible to any thread that reads true.
	 */
	private static AtomicBoolean defaultsInitialized = new AtomicBoolean(false);

	/**
	 * Snapshot taken once, at first initialization, and shared by all ten cached objects.
	 */
	private static OrderEntryDefaults oeDefaults;

	/**
	 * Null until initDefaults runs; helpers read these fields unchecked, so every entry point must
	 * initialize first.
	 */
	private static ClickTradingDefaults stocksLeft;
	private static ClickTradingDefaults stocksRight;
	private static ClickTradingDefaults optionsLeft;
	private static ClickTradingDefaults optionsRight;
	private static ClickTradingDefaults futuresLeft;
	private static ClickTradingDefaults futuresRight;
	private static ClickTradingDefaults lmeFuturesLeft;
	private static ClickTradingDefaults lmeFuturesRight;

	private static ClickTradingDefaults mlsLeft;
	private static ClickTradingDefaults mlsRight;

	/**
	 * Double-checked initialization: the lock is taken only while the flag is false, and the inner
	 * check stops a second thread from rebuilding a cache that another thread has just finished.
	 */
	private static void initDefaults(){
		if(!defaultsInitialized.get()){
			synchronized(ClickTradingLevelIUtil.class){
				if(!defaultsInitialized.get()){
					oeDefaults = OESettingsData.getClonedDefaults();

					stocksLeft = new ClickTradingDefaults(Level.I, oeDefaults, "left.", "stocks.");
					stocksRight = new ClickTradingDefaults(Level.I, oeDefaults, "right.", "stocks.");

					optionsLeft = new ClickTradingDefaults(Level.I, oeDefaults, "left.", "options.");
					optionsRight = new ClickTradingDefaults(Level.I, oeDefaults, "right.", "options.");

					futuresLeft = new ClickTradingDefaults(Level.I, oeDefaults, "left.", "futures.");
					futuresRight = new ClickTradingDefaults(Level.I, oeDefaults, "right.", "futures.");

					lmeFuturesLeft = new ClickTradingDefaults(Level.I, oeDefaults, "left.", "lmefutures.");
					lmeFuturesRight = new ClickTradingDefaults(Level.I, oeDefaults, "right.", "lmefutures.");

					mlsLeft = new ClickTradingDefaults(Level.I, oeDefaults, "left.", "mls.");
					mlsRight = new ClickTradingDefaults(Level.I, oeDefaults, "right.", "mls.");

					defaultsInitialized.set(true);
				}
			}
		}
	}

	/**
	 * Returns the cached instance itself; since refreshDefaults calls setDefaults on these same
	 * objects, a caller's reference stays current.
	 */
	public static ClickTradingDefaults getStockLeftDefaults() {
		initDefaults();
		return stocksLeft;
	}

	public static ClickTradingDefaults getStockRightDefaults(){
		initDefaults();
		return stocksRight;
	}
	
	public static ClickTradingDefaults getOptionLeftDefaults(){
		initDefaults();
		return optionsLeft;
	}
	
	public static ClickTradingDefaults getOptionRightDefaults(){
		initDefaults();
		return optionsRight;
	}
	
	public static ClickTradingDefaults getFutureLeftDefaults(){
		initDefaults();
		return futuresLeft;
	}
	
	public static ClickTradingDefaults getFutureRightDefaults(){
		initDefaults();
		return futuresRight;
	}

	public static void refreshDefaults(){
		if(!defaultsInitialized.get()){
			// A first build reads the current settings, so no separate refresh is needed.
			initDefaults();
		}else{
			// The new snapshot is passed to all ten objects; none is recreated.
			OrderEntryDefaults oeDefaults = OESettingsData.getClonedDefaults();

			stocksLeft.setDefaults(oeDefaults);
			stocksRight.setDefaults(oeDefaults);

			optionsLeft.setDefaults(oeDefaults);
			optionsRight.setDefaults(oeDefaults);

			futuresLeft.setDefaults(oeDefaults);
			futuresRight.setDefaults(oeDefaults);

			lmeFuturesLeft.setDefaults(oeDefaults);
			lmeFuturesRight.setDefaults(oeDefaults);

			mlsLeft.setDefaults(oeDefaults);
			mlsRight.setDefaults(oeDefaults);
		}
	}



	public static boolean isColumnEnabledForClickTrading(String columnName){
		// Type 0 hits the default branch, checking every instrument and the pair columns.
		return isClickTradingEnabledForColumn(columnName, 0);
	}

	public static boolean isColumnEnabledForClickTrading(String columnName, int securityType){
		return isClickTradingEnabledForColumn(columnName, securityType);
	}

	public static boolean isColumnEnabledForClickTrading(String columnName, SymbolData symbolData){
		// A null symbol falls back to type 0, the all-instrument check.
		if(symbolData != null){
			int securityType = ClickTradingUtil.getClickTradeType(symbolData);
			return isClickTradingEnabledForColumn(columnName, securityType);
		}else{
			return isClickTradingEnabledForColumn(columnName, 0);
		}
	}


	private static boolean isClickTradingEnabledForColumn(String columnName, int securityType){
		// Required before the switch, because every helper dereferences the cached fields.
		initDefaults();

		// Unsupported columns are rejected before any settings are read.
		if(!ClickTradingColumns.isSupportedClickTradingColumn(columnName)){
			return false;
		}

		boolean enabled = false;

		// 1 stocks, 2 options, 3 futures, 5 LME futures, 4 MLS; anything else checks all
		switch(securityType){
		case 1:
			enabled = isStocksEnabledForColumn(columnName);
			break;
		case 2:
			enabled = isOptionsEnabledForColumn(columnName);
			break;
		case 3:
			enabled = isFuturesEnabledForColumn(columnName);
			break;
		case 5:
			enabled = isLMEFuturesEnabledForColumn(columnName);
			break;
		case 4:
			// Type 4 also covers pair columns, so "Pair Setup" can be enabled even when the MLS
			// settings do not name it.
			enabled = isMLSEnabledForColumn(columnName) || isPairsEnabledForColumn(columnName);
			break;
		// Unrecognised types, including 0, OR every instrument and the pairs check; evaluation
		// stops at the first true.
		default:
			enabled = isStocksEnabledForColumn(columnName) ||
				isOptionsEnabledForColumn(columnName) ||
				isFuturesEnabledForColumn(columnName) ||
				isLMEFuturesEnabledForColumn(columnName) ||
				isMLSEnabledForColumn(columnName) || isPairsEnabledForColumn(columnName);
		}

		return enabled;
	}


	/**
	 * Pair columns have no settings of their own; they borrow the MLS "Bid" column settings.
	 */
	private static boolean isPairsEnabledForColumn(String columnName){
		// Case-insensitive, so "pair setup" also matches; any other name returns false at once.
		if(!(columnName.equalsIgnoreCase("Pair Setup") || columnName.equalsIgnoreCase("Pair Unwind"))){
			return false;
		}
		
		// The left side counts only a ticket setting for "Bid", while the right side counts a
		// ticket or an action.
		return mlsLeft.isTicketEnabledForColumn("Bid") ||
				mlsRight.isTicketOrActionEnabledForColumn("Bid");
	}
	
	
	/**
	 * Each helper ORs the left and right settings of one instrument.
	 */
	private static boolean isStocksEnabledForColumn(String columnName){
		return stocksLeft.isTicketOrActionEnabledForColumn(columnName) ||
				stocksRight.isTicketOrActionEnabledForColumn(columnName);
	}


	private static boolean isOptionsEnabledForColumn(String columnName){
		return optionsLeft.isTicketOrActionEnabledForColumn(columnName) ||
				optionsRight.isTicketOrActionEnabledForColumn(columnName);
	}


	private static boolean isFuturesEnabledForColumn(String columnName){
		return futuresLeft.isTicketOrActionEnabledForColumn(columnName) ||
				futuresRight.isTicketOrActionEnabledForColumn(columnName);
	}


	private static boolean isLMEFuturesEnabledForColumn(String columnName){
		return lmeFuturesLeft.isTicketOrActionEnabledForColumn(columnName) ||
				lmeFuturesRight.isTicketOrActionEnabledForColumn(columnName);
	}


	private static boolean isMLSEnabledForColumn(String columnName){
		return mlsLeft.isTicketOrActionEnabledForColumn(columnName) ||
				mlsRight.isTicketOrActionEnabledForColumn(columnName);
	}

	
	public static Icon getClickTradingColumnIcon(OrderEntryDefaults defaults, String columnName){
		return getClickTradingColumnIcon(defaults, columnName, 0);
	}

	public static Icon getClickTradingColumnIcon(OrderEntryDefaults defaults, String columnName, int securityType){
		// The passed defaults only gate click trading overall; the per-column check below reads
		// the cached snapshot instead.
		if(defaults != null && ClickTradingUtil.isClickTradingEnabled(defaults)){
			if(!ClickTradingColumns.isSupportedClickTradingColumn(columnName)){
				return null;
			}
			Icon clickTradingIcon = null;
			
			// only manage level i logic here
			if(isClickTradingEnabledForColumn(columnName, securityType)){
				// Enabled columns share ClickTradingUtil's single icon; every other path returns
				// null.
				clickTradingIcon = ClickTradingUtil.clickTradingColumnIcon;
			}

			return clickTradingIcon;
		}else{
			return null;
		}
	}

	/**
	 * Matches a hot-key name to a quote column: the first column category that applies decides,
	 * and the key name must contain that category's token, case-sensitively. Example: a Bid column
	 * with key "BidBuy" gives true, but with key "BSize" gives false and no later category is
	 * tried. A null KeyName throws once a category matches.
	 */
	public static boolean isColumnNameEnabledForHotKeyTrading(OrderEntryDefaults defaults, String columnName,String KeyName){

		boolean isClickTradingColumn=false;
		if(ClickTradingColumns.isBidColumn(columnName)){
			if(KeyName.contains("Bid")){
				isClickTradingColumn = true;
			}
		}
		else if(ClickTradingColumns.isBSizeColumn(columnName)){
			if(KeyName.contains("BSize")){
				isClickTradingColumn = true;
			}
		}
		else if(ClickTradingColumns.isAskColumn(columnName)){
			if(KeyName.contains("Ask")){
				isClickTradingColumn = true;
			}
		}
		else if(ClickTradingColumns.isASizeColumn(columnName)){
			if(KeyName.contains("ASize")){
				isClickTradingColumn = true;
			}
		}
		else if(ClickTradingColumns.isLastColumn(columnName)){
			if(KeyName.contains("Last")){
				isClickTradingColumn = true;
			}
		}
		else if(ClickTradingColumns.isLSizeColumn(columnName) && KeyName.contains("LSize") ){
			isClickTradingColumn = true;
		}
		return isClickTradingColumn;

	}

}
