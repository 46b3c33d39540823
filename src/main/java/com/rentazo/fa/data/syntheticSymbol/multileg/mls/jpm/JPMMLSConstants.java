/*
 * Collects the string keys, allowed values and limits for JPM multi-leg spreads, on top of
 * MLSConstants. These include destination names, spread type names, spread-level and leg-level
 * field keys, and arrays that list the choices for drop-down fields. Several keys are the same
 * strings bound by @JsonSetter in GSMLSSpread and GSMLSLegAttributes, such as Base_Ccy, Tick_Size,
 * Side, Ratio and Sub_Acct. The only behaviour is in EXECUTION_STYLE, whose keys and printed
 * values differ.
 */
package com.rentazo.fa.data.syntheticSymbol.multileg.mls.jpm;

import com.rentazo.fa.data.syntheticSymbol.multileg.MLSConstants;

public interface JPMMLSConstants extends MLSConstants {
	/**
	 * The option destination is the base destination name with "-OPT" appended.
	 */
	public static final String JPM_MLS_DEST = "JPM-MLS";
	public static final String JPM_MLS_OPT_DEST = "JPM-MLS-OPT";

	// Spread types
	public static final String JPM_TYPE_RATIO = "Ratio";
	/**
	 * Spread type names are display text with spaces and mixed case, such as "PnL Neutral
	 * Difference", so any comparison must use these exact strings.
	 */
	public static final String JPM_TYPE_DIFFERENCE = "Difference";
	public static final String JPM_TYPE_INLINE = "In-line";
	public static final String JPM_TYPE_PNL_NEUTRAL = "PnL Neutral Difference";
	public static final String JPM_TYPE_OILSHARES = "OILSHARES";
	public static final String JPM_TYPE_US_BASIS = "US Basis";
	public static final String JPM_TYPE_US_BASIS_FLY = "US Basis Fly";
    public static final String JPM_TYPE_YIELD_DIFFERENCE = "Yield Difference";
    
	public static final String YES = "Y";
	public static final String NO = "N";

	public static final String BUY = "BUY";
	public static final String SELL = "SELL";

	public static final String MKT = "MKT";
	public static final String LMT = "LMT";

	/**
	 * The default order size of 1 lies inside the range from MIN_SIZE 0 to MAX_SIZE 10000000.
	 */
	public static final int DEFAULT_SIZE = 1;
	public static final int MIN_SIZE = 0;
	public static final int MAX_SIZE = 10000000;

	public static final String DEFAULT_TICK_SIZE = "0.01";

	public static final int MAX_LEG_COUNT = 99;

	// JPM MLS spread fields

	// Default Spread Fields
	public static final String ORDER_QTY = "Order Qty";
	public static final String ORDER_SIDE = "Order_Side";
	public static final String ORDER_PRICE = "Order_Price";

	// Global Spread Fields
	public static final String BASE_CCY = "Base_Ccy";
	public static final String TICK_SIZE = "Tick_Size";
	public static final String DECIMALS = "Decimals";
	public static final String DEFAULT_START_TIME = "Default_Start_Time";
	public static final String DEFAULT_END_TIME = "Default_End_Time";
	public static final String EARLIEST_CLOSE_END_TIME = "FIRST CLOSE";
	public static final String DESCRIPTION = "Description";
	public static final String PNL_NEUTRAL = "PnL_Neutral";

	public static final String EXEC_STYLE = "Exec_Style";
	public static final String LEADING_LEG = "Leading_Leg";
	public static final String MANAGE_LEGGING = "Manage_Legging";
	public static final String STOP_LOSS_TICKS = "Stop_Loss_Ticks";
	public static final String LEG_OUT_ORDER_TYPE = "Leg_Out_Order_Type";
	public static final String LEG_OUT_TIME = "Leg_Out_Time";
	public static final String LEG_OUT_TICKS = "Leg_Out_Ticks";
	public static final String PRICE_ROUNDING = "Rounding";
	public static final String DEFAULT_QTY = "Default_Qty";
	public static final String DEFAULT_QTY_INCREMENT = "Default_Qty_Increment";
	public static final String REGION = "Region";
	
	// Default QC fields
	public static final String DEFAULT_ORDER_SIZE_MAX = "Default_Order_Size_Max";
	public static final String DEFAULT_ORDER_SIZE_MIN = "Default_Order_Size_Min";
	public static final String DEFAULT_ORDER_PERCENT_MAX = "Default_Order_Percent_Max";
	public static final String DEFAULT_ORDER_PERCENT_MIN = "Default_Order_Percent_Min";
	public static final String DEFAULT_USE_ORDER_SIZE = "Default_Use_Order_Size";
	public static final String DEFAULT_USE_ORDER_PERCENT = "Default_Use_Order_Percent";
	public static final String DEFAULT_MAX_PERCENT_VOL = "Default_MAX_Percent_Vol";
	
	// Better hedge fields
	public static final String DEFAULT_HEDGE_TARGET_QTY_RATIO = "Default_Hedge_Target_Qty_Ratio";
	public static final String DEFAULT_HEDGE_NEAR_TOUCH_RATIO = "Default_Hedge_Near_Touch_Ratio";
	public static final String DEFAULT_HEDGE_QTY_FLOOR = "Default_Hedge_Qty_Floor";
	public static final String DEFAULT_HEDGE_TIMER = "Default_Hedge_Timer";
	public static final String DEFAULT_HEDGE_USE_HEDGE = "Default_Use_Hedge";
	
	/**
	 * OILSHARE_ISSUERS is the three OIL_ISSUERS codes ZL, BO and 1BO followed by ZM, SM and 1SM,
	 * so a change to the oil codes has to be made in both arrays.
	 */
	public static final String[] OILSHARE_ISSUERS = { "ZL", "BO", "1BO",
			"ZM", "SM", "1SM" };
	public static final String[] OIL_ISSUERS = { "ZL", "BO", "1BO" };
    /**
     * Each of these seven codes also appears in UST_ALL_SYMBOLOGY_ISSUERS, which adds alternative
     * codes. UST_2_YEAR_ALL_SYMBOLOGY_ISSUERS repeats the first three entries of that longer list.
     */
    public static final String[] UST_ISSUERS = { "ZT", "Z3N", "ZF", "ZN", "ZB", "TN", "UB" };
    public static final String[] UST_ALL_SYMBOLOGY_ISSUERS = { "ZT", "TU", "1TU", "Z3N", "3Y", "1YR", "ZF", "FV", "1FV", "ZN", "TY", "1TY", "ZB", "US", "1US", "TN", "UXY", "1TN", "UB", "WN", "1AUL" };
    /**
     * The 21 entries are three naming forms of seven each, each form running from 2 to 30 years in
     * the same order.
     */
    public static final String[] UST_PRODUCTS = { "US2YT", "US3YT", "US5YT", "US7YT", "US10YT", "US20YT", "US30YT", "CT2 GOVT", "CT3 GOVT", "CT5 GOVT", "CT7 GOVT", "CT10 GOVT", "CT20 GOVT", "CT30 GOVT", "2_YEAR;2_YEAR;TBOND", "3_YEAR;3_YEAR;TBOND", "5_YEAR;5_YEAR;TBOND", "7_YEAR;7_YEAR;TBOND", "10_YEAR;10_YEAR;TBOND", "20_YEAR;20_YEAR;TBOND", "30_YEAR;30_YEAR;TBOND" };
    public static final String[] UST_2_YEAR_ALL_SYMBOLOGY_ISSUERS = { "ZT", "TU", "1TU" };
	public static final double OIL_RATIO = 11.0;
	public static final double MEAL_RATIO = 2.2;

	public static final String STRATEGY_NAME_HEDGE_USE_BETTER_HEDGE = "UseBetterHedge";
	public final static String STRATEGY_NAME_HEDGE_TARGET_QTY_RATIO = "HedgeQtyToFar";
	public final static String STRATEGY_NAME_HEDGE_QTY_NEAR_TOUCH_RATIO = "FarTouchToNear";
	public final static String STRATEGY_NAME_HEDGE_QTY_FLOOR = "FarTouchQtyThresh";
	public final static String STRATEGY_NAME_HEDGE_TIMER = "BetterHedgeTimeout";

	/**
	 * Each constant carries a key, "Passive" or "Aggressive", and a value, "No" or "Yes". toString
	 * returns the value, so EXEC_AGGRESSIVE prints as "Yes", while getKey gives "Aggressive" and
	 * name() still gives "EXEC_AGGRESSIVE".
	 */
	enum EXECUTION_STYLE {
		EXEC_PASSIVE("Passive", "No"), EXEC_AGGRESSIVE("Aggressive", "Yes");

		public String toString() {
			return value;
		}

		public String getKey() {
			return key;
		}

		/**
		 * The constructor takes the key first and the value second, so EXEC_PASSIVE("Passive",
		 * "No") has the key "Passive". Swapping the arguments would swap what getKey and toString
		 * return.
		 */
		private EXECUTION_STYLE(String key, String value) {
			this.value = value;
			this.key = key;
		}

		private String value, key;
	};

	// Default Leg Fields
	public static final String LEG_SIDE = "Side";
	public static final String LEG_RATIO = "Ratio";
	public static final String LEG_SYMBOL_DISPLAY = "SymbolDisplay";
	public static final String LEG_CCY = "Ccy";
	public static final String LEG_REF_ID = "Ref_ID";
	// Sub account
	public static final String SUB_ACCOUNT_MLS = "Sub_Acct";
	public static final String LEG_INSTRUMENT_TYPE = "InstrumentType";
	public static final String LEG_FX_RATE = "FX_Rate";
	
	// PClose cross
	public static final String PCLOSE = "PClose";
	public static final String LAST_PLUS = "Last+";
	
	public static final String LEG_PRICE_RATIO = "Price Ratio";

	// free legs
	public static final String LEG_COEFFICIENT = "Coefficient";
	public static final String LEG_MAX_CXLS = "Max_Cxls";

	// PX and Oilshare Upload fields
	public static final String LEG_POSITION = "Position";
	public static final String LEG_SPECULATE_TYPE = "Speculate_Type";
	public static final String LEG_MIN_PRICE_OPTIONS = "Min Price";
	public static final String LEG_MAX_PRICE_OPTIONS = "Max Price";
	// Option fields
	public static final String LEG_OPTION_POS = "Option_Pos";
	public static final String LEG_UNDERLIER_POS = "Underlier_Pos";
	public static final String LEG_CHILD_ORDER_TYPE = "Child_Order_Type";

	public static final String LEG_DISPLAY_MULTIPLIER = "Display_Multiplier";
	public static final String LEG_DEPENDENT_CCY = "DependentCcy";
	public static final String LEG_CCY_PRICING_FACTOR = "CcyPricingFactor";

	public static final String LEG_LEADING = "LeadingLeg";

	public static final String LEG_TERM = "Term";
	public static final String TERM_NONE = "None";
	public static final String TERM_FIRST = "First";
	public static final String TERM_SECOND = "Second";
	public static final String TERM_BOTH = "Both";
	/**
	 * The four choices are listed in the order None, First, Second, Both. TERM_NONE has the same
	 * text as NONE.
	 */
	public static final String[] TERMS = { TERM_NONE, TERM_FIRST, TERM_SECOND, TERM_BOTH };

	// PX and Oilshare drop down values
	public static final String AGGRESSIVE = "Aggressive";
	/**
	 * AGGRESSIVE, LEAD_PASSIVE and PASSIVE have the same text as the EXECUTION_STYLE keys
	 * "Aggressive" and "Passive", so matching a label against either gives the same result.
	 */
	public static final String LEAD_PASSIVE = "Passive";
	public static final String MOST_DIFFICULT = "Most Difficult";
	public static final String ALL = "All";

	public static final String AGGRESS_IMMEDIATELY = "Aggress Immediately";
	public static final String STOP_LOSS_TIME_LIMIT = "Stop Loss w/ Time Limit";
	public static final String STOP_LOSS = "Stop Loss Only";
	public static final String TIME_LIMIT = "Time Limit Only";

	public static final String NONE = "None";
	public static final String PASSIVE = "Passive";
	public static final String REGION_EMEA = "EMEA";
	public static final String REGION_NA = "NA";
	public static final String POSITION_OPEN = "Open";
	public static final String POSITION_CLOSE = "Close";
	public static final String POSITION_CLOSE_TODAY = "Close Today";
	public static final String SPECULATE_NONE = "";
	public static final String SPECULATE = "Speculate";
	public static final String SPECULATE_HEDGE = "Hedge";

	/**
	 * Each array below lists the choices for one field, built from the constants above so that the
	 * labels match. The order is as written; for example, LEADING_LEGS is All, BUY, SELL.
	 */
	public static final String[] SIDES = new String[] { BUY, SELL };
	public static final String[] BASE_CCYS = new String[] { "",
			"AUD", "CAD", "CHF", "EUR", "GBP", "JPY", "USD", "CNY", "USC" };
	public static final String[] LEADING_LEGS = new String[] { ALL,
			BUY, SELL };
	public static final String[] MANAGE_LEGGINGS = new String[] {
			AGGRESS_IMMEDIATELY, STOP_LOSS_TIME_LIMIT, STOP_LOSS, TIME_LIMIT };
	public static final String[] ORDER_TYPES = new String[] { MKT,
			LMT };
	public static final String[] PRICE_ROUNDINGS = new String[] {
			NONE, PASSIVE, AGGRESSIVE };
	public static final String[] REGIONS = new String[] {
			REGION_EMEA, REGION_NA };

	/**
	 * POSITIONS_ALL is POSITIONS with POSITION_CLOSE_TODAY added at the end.
	 */
	public static final String[] POSITIONS_ALL = new String[] {
			POSITION_OPEN, POSITION_CLOSE, POSITION_CLOSE_TODAY };

	public static final String[] POSITIONS = new String[] {
			POSITION_OPEN, POSITION_CLOSE };
	public static final String[] SPECULATE_TYPES = new String[] {
			SPECULATE_NONE, SPECULATE, SPECULATE_HEDGE };

	/**
	 * DECIMALS in this group matches the Integer decimals field bound from "Decimals" in
	 * GSMLSSpread.
	 */
	public static final String[] integerAttributes = new String[] {
			STOP_LOSS_TICKS, STOP_LOSS_TIME_LIMIT, LEG_OUT_TICKS, LEG_OUT_TIME,
			DECIMALS };

	/**
	 * LEG_RATIO in this group matches the Double qtyRatio bound from "Ratio" in
	 * GSMLSLegAttributes.
	 */
	public static final String[] doubleAttributes = new String[] {
			LEG_RATIO, LEG_PRICE_RATIO, LEG_COEFFICIENT, LEG_DISPLAY_MULTIPLIER,
			LEG_CCY_PRICING_FACTOR, LEG_MIN_PRICE_OPTIONS, LEG_MAX_PRICE_OPTIONS };
	/**
	 * EXEC_AGGRESSIVE comes first here, the reverse of the declaration order in EXECUTION_STYLE,
	 * so this array and values() list the styles in different orders.
	 */
	public static final EXECUTION_STYLE[] EXEC_STYLES = new EXECUTION_STYLE[] {
			EXECUTION_STYLE.EXEC_AGGRESSIVE, EXECUTION_STYLE.EXEC_PASSIVE };
}
