/*
 * Holds the shared string keys, labels and default values for GS MLS multileg orders. Most
 * settings appear in up to four forms: an EIE key, a NAME key, a display LABEL and an MLS key.
 * Code can read a value under one form and write it under another. The file also fixes side and
 * price-type texts, size limits and defaults for proxy-order and leg fields.
 */
package com.rentazo.fa.data.syntheticSymbol.multileg.mls.gs;

import com.rentazo.fa.data.oe.OrderEntryStrings;

/**
 * Constant values and property names specific to the GS MLS.
 */
public interface GSMLSConstants
{
    String GS_MLS_DEST = "GS-MLS";
    
    String GS_TYPE_BASKET = "Basket";
    String GS_TYPE_ROLL = "Roll";
    String GS_TYPE_SPREADER = "Spreader";
    
    String PRICE_ADJUSTED_ALERT = "Price adjusted due to Leg Qty Ratios change";
    String PRICE_INITIALIZED = "Price initialized based on Leg Qty Ratios";
    
    // BUY/SELL & MKT/LMT constants
    String BUY = "BUY";
    String SELL = "SELL";
    /**
     * Unlike BUY and SELL, which are fixed texts, these take the order-entry button labels, so
     * they follow any change to OrderEntryStrings.
     */
    String BUY_STRING = OrderEntryStrings.BUY_BUTTON_STRING;
    String SELL_STRING = OrderEntryStrings.SELL_BUTTON_STRING;
    String MKT = "MKT";
    String LMT = "LMT";
    
    // Math fields
    int MATH_PRECISION = 10;
    
    // Size Defaults/Limits
    int DEFAULT_SIZE = 1;
    int MIN_SIZE = 0;
    /**
     * 1000000 * 10 is folded at compile time to 10,000,000, well inside int range; MIN_SIZE of 0
     * means a zero size is inside the limits.
     */
    int MAX_SIZE = 1000000 * 10;  // Max of 10 million
    
    // Multileg Level fields
    String ORDER_QTY = "Order Qty";
    String ORDER_SIDE = "Order_Side";
    String ORDER_PRICE = "Order_Price";
    String TRADE_TYPE = "TRADE_TYPE";
    
    // Execution Instructions mapped to Multileg variables
    String TARGET_RATE_EIE = "TargetParticipationRate";
    /**
     * The EIE, NAME and MLS forms share one text here, so mixing them up goes unnoticed;
     * START_TIME and END_TIME below differ and would not.
     */
    String TARGET_RATE_NAME = "TargetParticipationRate";
    String TARGET_RATE_LABEL = "Target Participation Rate";
    String TARGET_RATE_MLS = "TargetParticipationRate";
    
    String SHOULD_COMPLETE_EIE = "ShouldComplete";
    String SHOULD_COMPLETE_NAME = "ShouldComplete";
    String SHOULD_COMPLETE_LABEL = "Should Complete";
    String SHOULD_COMPLETE_MLS = "ShouldComplete";
    String SHOULD_COMPLETE_TRUE = "True";
    String SHOULD_COMPLETE_FALSE = "False";
    /**
     * The string default and the boolean default must agree, here "False" and false.
     */
    String SHOULD_COMPLETE_DEFAULT = "False";
    boolean SHOULD_COMPLETE_DEFAULT_BOOL = false;
    
    String START_TIME_EIE = "Start Time";
    String START_TIME_NAME = "Start Time";
    /**
     * The MLS key differs from the EIE and NAME text "Start Time", so a lookup has to map between
     * them rather than reuse one key.
     */
    String START_TIME_MLS = "Default_Start_Time";
    String END_TIME_EIE = "End Time";
    String END_TIME_NAME = "End Time";
    String END_TIME_MLS = "Default_End_Time";
    String DURATION_EIE = "Duration";
    String DURATION_NAME = "Duration";
    String DURATION_MLS = "Duration";
    
    // Extra fields needed for proxy order
    String DECIMALS = "Decimals";
    String BASE_CCY = "Base_Ccy";
    String TICK_SIZE = "Tick_Size";
    
    // Defaults for these extra fields
    Integer DEFAULT_DECIMALS = 4;
    Double DEFAULT_TICK_SIZE = .01;
    
    // Leg Level fields
    String LEG_SYMBOL = "SYMBOL";
    String LEG_SYMBOL_SUBSCRIBE = "SymbolSubscribe";
    String LEG_SYMBOL_DISPLAY = "SymbolDisplay";
    String LEG_SIDE = "Side";
    String LEG_CCY = "Ccy";
    String LEG_INSTRUMENT_TYPE = "InstrumentType";
    String LEG_QTY = "Qty";
    String LEG_QTY_RATIO_NAME = "Qty Ratio";
    /**
     * The display name "Qty Ratio" and the MLS key "Ratio" differ. The normalized ratio below has
     * only a NAME form and no MLS key.
     */
    String LEG_QTY_RATIO_MLS = "Ratio";
    String LEG_ORDER_QTY_RATIO_NAME = "Actual Qty Ratio";
    String LEG_ORDER_QTY_RATIO_MLS = "OrderQtyRatio";
    String LEG_QTY_RATIO_NORMALIZED_NAME = "Qty Ratio (normalized)";
    
    String SUPPRESS_HEAD_QTYS = "SuppressHeadQtys";
    String LEG_REF_ID_NAME = "RefID";
    String LEG_REF_ID_MLS = "Ref_ID";
    
    String SUB_ACCOUNT = "SubAccount";
    String SUB_ACCOUNT_MLS = "Sub_Acct";
    String MEMO = "Memo";
    String CUSTOM_TEXT1 = "CustText1";
    String CUSTOM_TEXT2 = "CustText2";
    String CUSTOM_TEXT3 = "CustText3";
    
    String PRIMARY_LEG_EIE = "Primary Leg";
    String PRIMARY_LEG_NAME = "Primary Leg";
    String PRIMARY_LEG_MLS = "PrimaryLeg";
    String PRIMARY_LEG_TRUE = "True";
    String PRIMARY_LEG_FALSE = "False";
    String PRIMARY_LEG_DEFAULT = "False";
    boolean PRIMARY_LEG_DEFAULT_BOOL = false;
    
    String VAL_ONE_PT_NAME = "ValOnePt";
    String VAL_ONE_PT_RATIO = "ValOnePt Ratio";
    
    /**
     * One EIE key maps to two name and MLS pairs, Price Mult1/PXMult1 and Price Mult2/PXMult2.
     */
    String PRICE_MULT_EIE = "Price Multiplier";
    String PRICE_MULT_NAME = "Price Mult";
    String PRICE_MULT1_NAME = "Price Mult1";
    String PRICE_MULT2_NAME = "Price Mult2";
    String PRICE_MULT1_MLS = "PXMult1";
    String PRICE_MULT2_MLS = "PXMult2";
    
    String FX_RATE_NAME = "FxRate";
    String FX_RATE_LABEL = "FX Rate";
    String FX_RATE_MLS = "FX_Rate";
    String FX_RATE_PCLOSE = "PClose";
    String FX_RATE_LAST_PLUS = "Last+";
    
    // Variables that can be set on either Multileg or individual leg level
    String DISPLAY_QTY_EIE = "DisplayQuantity";
    String DISPLAY_QTY_NAME = "DispQty";
    String DISPLAY_QTY_LABEL = "Display Qty";
    String DISPLAY_QTY_MLS = "DispQty";
    
    String MAX_LEGGED_QTY_EIE = "MaxLeggedQuantity";
    String MAX_LEGGED_QTY_NAME = "MaxLeggedQty";
    String MAX_LEGGED_QTY_LABEL = "Max Legged Qty";
    String MAX_LEGGED_QTY_MLS = "MaxLeggedQty";
    
    String LEG_COMPLETE_EIE = "Complete";
    String LEG_COMPLETE_NAME = "Complete";
    String LEG_COMPLETE_MLS = "Complete";
    String LEG_COMPLETE_TRUE = "True";
    String LEG_COMPLETE_FALSE = "False";
    /**
     * Unlike SHOULD_COMPLETE and PRIMARY_LEG, a leg's Complete flag defaults to true.
     */
    String LEG_COMPLETE_DEFAULT = "True";
    boolean LEG_COMPLETE_DEFAULT_BOOL = true;
    
    String LEG_EXEC_STYLE_EIE = "Style";
    String LEG_EXEC_STYLE_NAME = "Style";
    String LEG_EXEC_STYLE_MLS = "Style";
    String AGGRESSIVE = "Aggressive";
    String PASSIVE = "Passive";
    String NEUTRAL = "Neutral";
    String LEG_EXEC_STYLE_DEFAULT = NEUTRAL;
    /**
     * The two arrays are matched by index: Neutral goes to "2", Passive to "1" and Aggressive to
     * "3". Reordering one without the other changes which style is sent.
     */
    String[] EXEC_STYLE_DISPLAY_VALUES = new String[]{ NEUTRAL, PASSIVE, AGGRESSIVE };
    String[] EXEC_STYLE_OE_VALUES = new String[]{ "2", "1", "3" };
    
    String LEG_LIMIT_PRICE_EIE = "LegLimit";
    /**
     * There is no MLS key here, only the EIE key and display name.
     */
    String LEG_LIMIT_PRICE_NAME = "Limit Price";
 
}
