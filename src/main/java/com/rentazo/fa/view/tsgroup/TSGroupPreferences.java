/*
 * Holds the TSGroup tick, time, size and value filter settings plus font and colour scheme, with
 * defaults set by resetDefaults. The values are stored in a SettingsData under keys made by adding
 * a fixed suffix to the caller's name; the font alone uses the bare name. loadLayout resets to the
 * defaults, then reads each key with the default as fallback and passes it through its setter, so
 * loaded values get the same limits as direct calls. saveLayout writes the same keys back.
 */
package com.rentazo.fa.view.tsgroup;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Font;

public class TSGroupPreferences {
	// status whether to include / exclude bid or ask event types
	private static final String TRADE_BID_ASK_FLAG_LID = "TBAFlag";
	// layout id for property NUM_OF_TICKS
	private static final String NUM_OF_TICKS_LID = "NumTicks";
	// layout id for property USE_NUM_OF_TICKS
	private static final String USE_NUM_OF_TICKS_LID = "UseNumTicks";
	// layout id for property TRAILING_TIME_PERIOD
	private static final String TRAILING_TIME_PERIOD_LID = "TrailingTimePeriod";
	// layout id for property DIVIDE_BY_100
	private static final String DIVIDE_BY_100_LID = "DivideBy100";
	// layout id for property SHOW_STOCK_SIZE_GE
	private static final String SHOW_STOCK_SIZE_LID = "ShowStockSize";
	// layout id for property SHOW_OPTIONS_SIZE_GE
	private static final String SHOW_OPTIONS_SIZE_LID = "ShowOptionsSize";
	// layout id for property SHOW_FUTURES_SIZE_GE
	private static final String SHOW_FUTURES_SIZE_LID = "ShowFuturesSize";
	// layout id for property SHOW_NOTIONAL_VALUE_GE
	private static final String SHOW_NOTIONAL_VALUE_LID = "ShowNotionalValue";
	// layout id for property ENABLE_SIZE_FILTER
	private static final String ENABLE_SIZE_FILTER_LID = "EnableSizeFilter";
	// layout id for property ENABLE_VALUE_FILTER
	private static final String ENABLE_VALUE_FILTER_LID = "EnableValueFilter";
	/**
	 * Limits used only by setMaxTimeDuration, with values in the same units as maxTimeDuration: 60
	 * to 3600.
	 */
	private static final int MIN_TIME_DURATION = 60; //1 min
	private static final int MAX_TIME_DURATION = 60 * 60; //1 hour


	// status whether to include / exclude bid or ask event types
	private int tradeBidAskFlag;
	private int maxNumTicks;
	private int maxTimeDuration;
	private boolean useTickCount;
	private boolean sizeDivideBy100;
	private boolean enableSizeFilter;
	private boolean enableValueFilter;
	private int showStockSizeGE;
	private int showOptionsSizeGE;
	private int showFuturesSizeGE;
	private int showNotionalValueGE;
	private Font font;
	private ColorScheme colorScheme;


	public TSGroupPreferences() {
		resetDefaults();
	}

	public void resetDefaults() {
		// Defaults are 100 ticks, a period of 60, tick-count mode on, both filters off and all
		// thresholds at 0.
		tradeBidAskFlag = 33;
		maxNumTicks = 100;
		maxTimeDuration = 60;
		useTickCount = true;
		sizeDivideBy100 = false;
		enableSizeFilter = false;
		enableValueFilter = false;
		showStockSizeGE = 0;
		showFuturesSizeGE = 0;
		showOptionsSizeGE = 0;
		showNotionalValueGE = 0;
		// Font and scheme are read from LAFSettings when the reset runs, so later theme changes
		// are not picked up until the next reset or load.
		font = LAFSettings.getThemeFont();
		colorScheme = LAFSettings.getColorScheme();
	}

	public int getTradeBidAskFlag() {
		return tradeBidAskFlag;
	}

	public void setTradeBidAskFlag(int tradeBidAskFlag) {
		this.tradeBidAskFlag = tradeBidAskFlag;
	}

	public int getMaxNumTicks() {
		return maxNumTicks;
	}

	public void setMaxNumTicks(int maxNumTicks) {
		this.maxNumTicks = maxNumTicks;
	}

	public int getMaxTimeDuration() {
		return maxTimeDuration;
	}

	public void setMaxTimeDuration(int maxTimeDuration) {
		// Clamped to the range 60 to 3600. For example, 30 becomes 60, 7200 becomes 3600 and 300
		// stays 300.
		this.maxTimeDuration = Math.max(MIN_TIME_DURATION, Math.min(maxTimeDuration, MAX_TIME_DURATION));
	}

	public boolean isUseTickCount() {
		return useTickCount;
	}

	public void setUseTickCount(boolean useTicks) {
		this.useTickCount = useTicks;
	}

	public boolean isSizeDivideBy100() {
		return sizeDivideBy100;
	}

	public void setSizeDivideBy100(boolean sizeDivideBy100) {
		this.sizeDivideBy100 = sizeDivideBy100;
	}

	public boolean isEnableSizeFilter() {
		return enableSizeFilter;
	}

	public void setEnableSizeFilter(boolean enableSizeFilter) {
		this.enableSizeFilter = enableSizeFilter;
	}

	public boolean isEnableValueFilter() {
		return enableValueFilter;
	}

	public void setEnableValueFilter(boolean enableValueFilter) {
		this.enableValueFilter = enableValueFilter;
	}

	public int getShowStockSizeGE() {
		return showStockSizeGE;
	}

	public void setShowStockSizeGE(int showStockSizeGE) {
		// A negative threshold is stored as 0. For example, -5 becomes 0, while 0 and larger
		// values are kept as given.
		if (showStockSizeGE < 0) {
			showStockSizeGE = 0;
		}
		this.showStockSizeGE = showStockSizeGE;
	}

	public int getShowOptionsSizeGE() {
		return showOptionsSizeGE;
	}

	public void setShowOptionsSizeGE(int showOptionsSizeGE) {
		// A negative threshold is stored as 0, as in setShowStockSizeGE.
		if (showOptionsSizeGE < 0) {
			showOptionsSizeGE = 0;
		}
		this.showOptionsSizeGE = showOptionsSizeGE;
	}

	public int getShowFuturesSizeGE() {
		return showFuturesSizeGE;
	}

	public void setShowFuturesSizeGE(int showFuturesSizeGE) {
		// A negative threshold is stored as 0, as in setShowStockSizeGE.
		if (showFuturesSizeGE < 0) {
			showFuturesSizeGE = 0;
		}
		this.showFuturesSizeGE = showFuturesSizeGE;
	}

	public int getShowNotionalValueGE() {
		return showNotionalValueGE;
	}

	public void setShowNotionalValueGE(int showNotionalValueGE) {
		this.showNotionalValueGE = showNotionalValueGE;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public ColorScheme getColorScheme() {
		return colorScheme;
	}

	public void setColorScheme(ColorScheme inColorScheme) {
		colorScheme = inColorScheme;
	}

	public void loadLayout(String name, SettingsData layout) {
		// The reset comes first, so a key missing from the layout falls back to its default and
		// not to a value left over from before.
		resetDefaults();

		Font		newFont;
		int numTicksInt;
		boolean useNumTicks;
		int timePeriodInt;
		int tbaInt;
		boolean divideBy100;
		int showStockSize;
		int showOptionsSize;
		int showFuturesSize;
		int showNotionalValue;
		boolean enableSize;
		boolean enableValue;

		// Only the font uses the bare name. Every other key adds a suffix, so name "G1" gives
		// "G1NumTicks", "G1TrailingTimePeriod" and so on.
		newFont = layout.getFont(name, getFont());
		setFont(newFont);

		numTicksInt = layout.getInt(name + NUM_OF_TICKS_LID, getMaxNumTicks());
		setMaxNumTicks(numTicksInt);

		useNumTicks = layout.getBoolean(name + USE_NUM_OF_TICKS_LID, isUseTickCount());
		setUseTickCount(useNumTicks);

		timePeriodInt = layout.getInt(name + TRAILING_TIME_PERIOD_LID, getMaxTimeDuration());
		// Going through the setter clamps the stored period, so a saved value of 10 loads as 60.
		setMaxTimeDuration(timePeriodInt);

		tbaInt = layout.getInt(name + TRADE_BID_ASK_FLAG_LID, getTradeBidAskFlag());
		setTradeBidAskFlag(tbaInt);

		divideBy100 = layout.getBoolean(name + DIVIDE_BY_100_LID, isSizeDivideBy100());
		setSizeDivideBy100(divideBy100);

		showStockSize = layout.getInt(name + SHOW_STOCK_SIZE_LID, getShowStockSizeGE());
		// Negative stored thresholds for stock, options and futures load as 0 through their
		// setters.
		setShowStockSizeGE(showStockSize);

		showOptionsSize = layout.getInt(name + SHOW_OPTIONS_SIZE_LID, getShowOptionsSizeGE());
		setShowOptionsSizeGE(showOptionsSize);

		showFuturesSize = layout.getInt(name + SHOW_FUTURES_SIZE_LID, getShowFuturesSizeGE());
		setShowFuturesSizeGE(showFuturesSize);

		showNotionalValue = layout.getInt(name + SHOW_NOTIONAL_VALUE_LID, getShowNotionalValueGE());
		setShowNotionalValueGE(showNotionalValue);

		enableSize = layout.getBoolean(name + ENABLE_SIZE_FILTER_LID, isEnableSizeFilter());
		setEnableSizeFilter(enableSize);

		enableValue = layout.getBoolean(name + ENABLE_VALUE_FILTER_LID, isEnableValueFilter());
		setEnableValueFilter(enableValue);
	}

	public void saveLayout(String name, SettingsData layout) {
		// Writes the current values as held. Because the setters clamp, a saved time period is
		// always between 60 and 3600.
		layout.putFont(name, getFont());

		layout.putInt(name + NUM_OF_TICKS_LID, getMaxNumTicks());
		layout.putBoolean(name + USE_NUM_OF_TICKS_LID, isUseTickCount());
		layout.putInt(name + TRAILING_TIME_PERIOD_LID, getMaxTimeDuration());
		layout.putInt(name + TRADE_BID_ASK_FLAG_LID, getTradeBidAskFlag());
		layout.putBoolean(name + DIVIDE_BY_100_LID, isSizeDivideBy100());
		layout.putInt(name + SHOW_STOCK_SIZE_LID, getShowStockSizeGE());
		layout.putInt(name + SHOW_OPTIONS_SIZE_LID, getShowOptionsSizeGE());
		layout.putInt(name + SHOW_FUTURES_SIZE_LID, getShowFuturesSizeGE());
		layout.putInt(name + SHOW_NOTIONAL_VALUE_LID, getShowNotionalValueGE());
		layout.putBoolean(name + ENABLE_SIZE_FILTER_LID, isEnableSizeFilter());
		layout.putBoolean(name + ENABLE_VALUE_FILTER_LID, isEnableValueFilter());
	}

}
