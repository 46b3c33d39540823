/*
 * Collects the keys, labels, defaults and fixed choice lists used by the QB MLS destination.
 * Because this is an interface, every field is implicitly public static final. Many settings come
 * as sets of fields with EIE, NAME, MLS and LABEL suffixes that spell the same setting for
 * different uses. The DISPLAY_VALUES arrays list their choices in order, and DURATION_OE_VALUES
 * lines up with DURATION_DISPLAY_VALUES index by index.
 */
package com.rentazo.fa.data.syntheticSymbol.multileg.mls.qb;

import com.rentazo.fa.data.oe.OrderEntryStrings;

/**
 * Constants for the QB MLS destination.
 */
public interface QBMLSConstants
{
	String MLS_DEST_NAME = "QB-MLS";

	/**
	 * These are the three QB order types, and comparisons against them must use these exact
	 * spellings.
	 */
	String QB_TYPE_LEGGER = "Legger";
	String QB_TYPE_ROLL = "Roll";
	String QB_TYPE_STRIKER = "Striker";

	/**
	 * This is a compile-time constant, so code that tests it is fixed when compiled, and changing
	 * it means recompiling every user.
	 */
	boolean SEND_HEAD_ATTRS_IN_LEGS = true;

	// price changed alerts
	String PRICE_ADJUSTED_ALERT = "Price adjusted due to Leg Qty Ratios change";
	String PRICE_INITIALIZED = "Price initialized based on Leg Qty Ratios";
	String PRICE_ADJUSTED_SIDE = "Price adjusted due to Order Side change";
	String PRICE_INIT_BENCHMARK = "Price initialized after Benchmark changed to Target Price";
	String PRICE_INIT_IN_THE_MONEY = "Price shows latest Activation Rule value for order";

	/**
	 * BUY and SELL are fixed upper-case codes, while BUY_STRING and SELL_STRING take the button
	 * text defined in OrderEntryStrings, so the two pairs need not match.
	 */
	String BUY = "BUY";
	String SELL = "SELL";
	String BUY_STRING = OrderEntryStrings.BUY_BUTTON_STRING;
	String SELL_STRING = OrderEntryStrings.SELL_BUTTON_STRING;

	// general values
	int MATH_PRECISION = 10;
	/**
	 * DEFAULT_SIZE lies between MIN_SIZE and MAX_SIZE and should stay there if the bounds change.
	 */
	int DEFAULT_SIZE = 1;
	int MIN_SIZE = 0;
	int MAX_SIZE = 10000000;
	String ORDER_QTY = "Order Qty";
	String TRADE_TYPE = "TRADE_TYPE";

	String DECIMALS = "Decimals";
	String BASE_CCY = "Base_Ccy";
	String TICK_SIZE = "Tick_Size";
	/**
	 * The default of 3 decimals matches the default tick of 0.001, which is one unit in the third
	 * decimal place, so change both together.
	 */
	Integer DEFAULT_DECIMALS = 3;
	Double DEFAULT_TICK_SIZE = 0.001;

	/**
	 * Some settings use the same text for their EIE and NAME spellings, while others differ, such
	 * as "StartTime" versus "Start Time", so each constant must be used where its suffix applies.
	 */
	String GROUP_ID_EIE = "GroupID";
	String GROUP_ID_NAME = "GroupID";
	String TARGET_PX_EIE = "TargetPx";
	String TARGET_PX_NAME = "TargetPx";
	String NUM_LEGS_EIE = "LegCount";
	String NUM_LEGS_NAME = "LegCount";

	String START_TIME_EIE = "StartTime";
	String START_TIME_NAME = "Start Time";
	String START_TIME_MLS = "Default_Start_Time";

	String END_TIME_EIE = "EndTime";
	String END_TIME_NAME = "End Time";
	String END_TIME_MLS = "Default_End_Time";

	String DURATION_EIE = "Duration";
	String DURATION_NAME = "Duration";
	String DURATION_MLS = "Duration";
	String DURATION_TYPE_NAME = "DurationType";
	/**
	 * The blank choice is a single space character.
	 */
	String DURATION_BLANK = " ";
	String DURATION_EXCHANGE_CLOSE = "Exchange Close";
	String DURATION_EXCHANGE_SETTLE = "Exchange Settle";
	String DURATION_MINUTES = "From Start Time";
	/**
	 * By index, "Exchange Close" maps to "-99", "Exchange Settle" maps to "-78", and the blank and
	 * "From Start Time" choices map to null. The _DBL constants carry the same codes as doubles,
	 * with the blank as 0.
	 */
	String DURATION_EXCHANGE_CLOSE_OE = "-99";
	String DURATION_EXCHANGE_SETTLE_OE = "-78";
	double DURATION_BLANK_DBL = 0;
	double DURATION_EXCHANGE_CLOSE_DBL = -99;
	double DURATION_EXCHANGE_SETTLE_DBL = -78;
	String[] DURATION_DISPLAY_VALUES = {DURATION_BLANK, DURATION_EXCHANGE_CLOSE, DURATION_EXCHANGE_SETTLE, DURATION_MINUTES};
	String[] DURATION_OE_VALUES = {null, DURATION_EXCHANGE_CLOSE_OE, DURATION_EXCHANGE_SETTLE_OE, null};

	String BENCHMARK_EIE = "Benchmark";
	String BENCHMARK_NAME = "Benchmark";
	String BENCHMARK_MLS = "Benchmark";
	String BENCHMARK_TARGET_PRICE = "Target Price";
	String BENCHMARK_ARRIVAL = "Arrival";
	String BENCHMARK_TWAP = "TWAP";
	/**
	 * The default, Target Price, is also the first entry of BENCHMARK_DISPLAY_VALUES.
	 */
	String BENCHMARK_DEFAULT = BENCHMARK_TARGET_PRICE;
	String[] BENCHMARK_DISPLAY_VALUES = {BENCHMARK_TARGET_PRICE, BENCHMARK_ARRIVAL, BENCHMARK_TWAP};

	String PAUSE_PRICE_EIE = "PausePrice";
	String PAUSE_PRICE_NAME = "PausePrice";
	String PAUSE_PRICE_LABEL = "Pause Price";
	String PAUSE_PRICE_MLS = "PausePrice";

	String MUST_COMPLETE_EIE = "MustComplete";
	String MUST_COMPLETE_NAME = "MustComplete";
	String MUST_COMPLETE_MLS = "MustComplete";
	String MUST_COMPLETE_LABEL = "Must Complete";
	/**
	 * The flag travels as the strings "1" and "0", and MUST_COMPLETE_DEFAULT_BOOL gives the same
	 * false default as a boolean.
	 */
	String MUST_COMPLETE_TRUE = "1";
	String MUST_COMPLETE_FALSE = "0";
	String MUST_COMPLETE_DEFAULT = MUST_COMPLETE_FALSE;
	boolean MUST_COMPLETE_DEFAULT_BOOL = false;

	String MAX_CLIP_EIE = "MaxClip";
	String MAX_CLIP_NAME = "MaxClip";
	String MAX_CLIP_LABEL = "Max Clip %";
	String MAX_CLIP_MLS = "MaxClip";

	String LEG_RISK_TOLERANCE_EIE = "LegRiskTolerance";
	String LEG_RISK_TOLERANCE_NAME = "LegRiskTolerance";
	String LEG_RISK_TOLERANCE_LABEL = "Leg Risk Tolerance %";
	String LEG_RISK_TOLERANCE_MLS = "LegRiskTolerance";

	String FLATTEN_MODE_EIE = "FlattenIndicator";
	String FLATTEN_MODE_NAME = "Flatten";
	String FLATTEN_MODE_MLS = "Flatten";
	String FLATTEN_MODE_LABEL = "Legger Actions";
	String FLATTEN_VALUE_FLATTEN = "Flatten";
	String FLATTEN_VALUE_HIT_TARGET = "Hit Target";
	/**
	 * The single-space blank is both the default and the first display choice for flatten mode.
	 */
	String FLATTEN_VALUE_BLANK = " ";
	String FLATTEN_VALUE_DEFAULT = FLATTEN_VALUE_BLANK;
	String[] FLATTEN_DISPLAY_VALUES = {FLATTEN_VALUE_DEFAULT, FLATTEN_VALUE_FLATTEN, FLATTEN_VALUE_HIT_TARGET};

	String LEG_SYMBOL = "SYMBOL";
	String LEG_SYMBOL_SUBSCRIBE = "SymbolSubscribe";
	String LEG_SYMBOL_DISPLAY = "SymbolDisplay";
	String LEG_SIDE = "Side";
	String LEG_CCY = "Ccy";
	String LEG_INSTRUMENT_TYPE = "InstrumentType";
	String LEG_QTY = "Qty";
	String LEG_QTY_RATIO_NAME = "Qty Ratio";
	String LEG_QTY_RATIO_LABEL = "Ratio";
	String LEG_QTY_RATIO_MLS = "Ratio";
	String VAL_ONE_PT_NAME = "ValOnePt";
	String SUPPRESS_HEAD_QTYS = "SuppressHeadQtys";
	String LEG_REF_ID_NAME = "RefID";
	String LEG_REF_ID_MLS = "Ref_ID";
	String SUB_ACCOUNT = "SubAccount";
	String SUB_ACCOUNT_MLS = "Sub_Acct";
	String MEMO = "Memo";
	String CUSTOM_TEXT1 = "CustText1";
	String CUSTOM_TEXT2 = "CustText2";
	String CUSTOM_TEXT3 = "CustText3";

	String FX_RATE_NAME = "FxRate";
	String FX_RATE_LABEL = "FX Rate";
	String FX_RATE_MLS = "FX_Rate";
	String FX_RATE_PCLOSE = "PClose";
	String FX_RATE_LAST_PLUS = "Last+";
	/**
	 * The default FX rate source here is Last+, not PClose.
	 */
	String FX_RATE_DEFAULT = FX_RATE_LAST_PLUS;

	String PERCENT_VOLUME_EIE = "PercentVolume";
	String PERCENT_VOLUME_NAME = "PercentVolume";
	String PERCENT_VOLUME_LABEL = "Vol Cap %";
	String PERCENT_VOLUME_MLS = "PercentVolume";

	String BASE_LEG_EIE = "BaseLeg";
	String BASE_LEG_NAME = "BaseLeg";
	String BASE_LEG_MLS = "BaseLeg";
	String BASE_LEG_LABEL = "Base Leg";
	/**
	 * Base leg uses the same "1"/"0" encoding as the must-complete flag and defaults to "0".
	 */
	String BASE_LEG_TRUE = "1";
	String BASE_LEG_FALSE = "0";
	String BASE_LEG_DEFAULT = BASE_LEG_FALSE;

	String LEG_VALUE_RATIO_EIE = "LegValueRatio";
	String LEG_VALUE_RATIO_NAME = "LegValueRatio";
	String LEG_VALUE_RATIO_MLS = "LegValueRatio";
	String PRICE_MULT1_LABEL = "Price Mult";
	String PRICE_MULT1_NAME = "Price Mult1";
	String PRICE_MULT1_MLS = "PXMult1";
}
