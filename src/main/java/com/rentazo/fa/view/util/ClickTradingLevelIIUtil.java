/*
 * Decides whether a Level II click-trading column is enabled for a security type and which icon it
 * gets. A lazily built, class-wide cache holds one ClickTradingDefaults per side ("left." or
 * "right.") for each of five instrument keys, all built from one cloned OrderEntryDefaults
 * snapshot. Every query first runs initDefaults, then rejects unsupported columns, then ORs the
 * left and right settings of the chosen instrument, or of every instrument when the type is not
 * recognised. refreshDefaults pushes a new snapshot into the existing cached objects instead of
 * replacing them.
 */
package com.rentazo.fa.view.util;

import com.rentazo.fa.clicktrading.Level;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Icon;

public class ClickTradingLevelIIUtil {
	/**
	 * Set only after every cached field is assigned; AtomicBoolean writes are volatile, so a
	 * thread that reads true also sees those fields.
	 */
	private static AtomicBoolean defaultsInitialized = new AtomicBoolean(false);

	/**
	 * Snapshot taken once, at first initialization, and passed to all ten cached
	 * ClickTradingDefaults.
	 */
	private static OrderEntryDefaults oeDefaults;

	/**
	 * Null until initDefaults runs; the query helpers use these fields without null checks, so
	 * each path must call initDefaults first.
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
	 * Double-checked initialization: the unlocked check keeps later calls lock-free, and the
	 * second check inside the class lock stops two racing threads from both building the cache.
	 */
	private static void initDefaults(){
		if(!defaultsInitialized.get()){
			synchronized(ClickTradingLevelIIUtil.class){
				if(!defaultsInitialized.get()){
					oeDefaults = OESettingsData.getClonedDefaults();

					stocksLeft = new ClickTradingDefaults(Level.II, oeDefaults, "left.", "stocks.");
					stocksRight = new ClickTradingDefaults(Level.II, oeDefaults, "right.", "stocks.");

					optionsLeft = new ClickTradingDefaults(Level.II, oeDefaults, "left.", "options.");
					optionsRight = new ClickTradingDefaults(Level.II, oeDefaults, "right.", "options.");

					futuresLeft = new ClickTradingDefaults(Level.II, oeDefaults, "left.", "futures.");
					futuresRight = new ClickTradingDefaults(Level.II, oeDefaults, "right.", "futures.");

					lmeFuturesLeft = new ClickTradingDefaults(Level.II, oeDefaults, "left.", "lmefutures.");
					lmeFuturesRight = new ClickTradingDefaults(Level.II, oeDefaults, "right.", "lmefutures.");

					mlsLeft = new ClickTradingDefaults(Level.II, oeDefaults, "left.", "mls.");
					mlsRight = new ClickTradingDefaults(Level.II, oeDefaults, "right.", "mls.");

					defaultsInitialized.set(true);
				}
			}
		}
	}

	public static void refreshDefaults(){
		if(!defaultsInitialized.get()){
			// With no cache yet, building it already reads the current settings, so nothing more
			// is needed.
			initDefaults();
		}else{
			// Updates the cached objects in place through setDefaults, so code holding references
			// to them sees the new values.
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



	public static boolean isColumnEnabledForClickTradingII(String columnName){
		// Type 0 matches no switch case, so the column counts as enabled if any instrument enables
		// it.
		return isClickTradingEnabledForColumn(columnName, 0);
	}

	public static boolean isColumnEnabledForClickTradingII(String columnName, int type){
		return isClickTradingEnabledForColumn(columnName, type);
	}

	public static boolean isColumnEnabledForClickTradingII(String columnName, SymbolData symbolData){
		// A null symbol falls back to type 0, the check across all instruments.
		if(symbolData != null){
			int type = ClickTradingUtil.getClickTradeType(symbolData);
			return isClickTradingEnabledForColumn(columnName, type);
		}else{
			return isClickTradingEnabledForColumn(columnName, 0);
		}
	}


	private static boolean isClickTradingEnabledForColumn(String columnName, int type){
		// Must come before the switch, since every helper reads the cached fields.
		initDefaults();

		// Unsupported columns return false without consulting any settings.
		if(!ClickTradingColumns.isSupportedClickTradingColumn(columnName)){
			return false;
		}

		boolean enabled = false;

		// 1 stocks, 2 options, 3 futures, 5 LME futures, 4 MLS; anything else checks all
		switch(type){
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
			enabled = isMLSEnabledForColumn(columnName);
			break;
		// Example: type 3 reads only futuresLeft and futuresRight, while type 0 or 7 lands here
		// and stops at the first instrument that enables the column, because || short-circuits.
		default:
			enabled = isStocksEnabledForColumn(columnName) ||
				isOptionsEnabledForColumn(columnName) ||
				isFuturesEnabledForColumn(columnName) ||
				isLMEFuturesEnabledForColumn(columnName) ||
				isMLSEnabledForColumn(columnName);
		}

		return enabled;
	}


	/**
	 * An instrument enables a column when either side's settings enable a ticket or an action for
	 * it.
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

	
	public static Icon getClickTradingColumnIconII(OrderEntryDefaults defaults, String columnName){
		return getClickTradingColumnIconII(defaults, columnName, 0);
	}

	public static Icon getClickTradingColumnIconII(OrderEntryDefaults defaults, String columnName, int type){
		// The passed defaults only gate click trading as a whole; the per-column decision below
		// uses the cached snapshot, not this argument.
		if(defaults != null && ClickTradingUtil.isClickTradingEnabled(defaults)){
			if(!ClickTradingColumns.isSupportedClickTradingColumn(columnName)){
				return null;
			}
			Icon clickTradingIcon = null;
			
			// only manage level ii logic here
			if(isClickTradingEnabledForColumn(columnName, type)){
				// Every enabled column gets the one shared icon held by ClickTradingUtil;
				// otherwise null is returned.
				clickTradingIcon = ClickTradingUtil.clickTradingColumnIcon;
			}

			return clickTradingIcon;
		}else{
			return null;
		}
	}	
}
